/*
 * Registers this node's group under /groups in ZooKeeper and lists the groups found there. The
 * constructor takes the wrapper and the group name from NodeContext, then creates the persistent
 * node /groups/<group>. getAllGroups returns the child names of /groups.
 */
package org.apache.cassandra.extend.midlayer.common;

import java.util.List;

import org.apache.cassandra.extend.midlayer.dbengine.IZookeeperClientWrapper;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class GroupsInfoTracker {
	private static Logger logger = Logger.getLogger(GroupsInfoTracker.class);

	private IZookeeperClientWrapper	zookeeperClientWrapper;

	//FIXME: 当前每次扫描获得的group信息都可以缓存起来，当收到相应的变更通知后刷新，是否很有必要？
	private String GROUPS_ROOT_PATH = "/groups";

	
	public GroupsInfoTracker() {
		this.zookeeperClientWrapper = getZookeeperClientWrapper();
		//注册本node所属的group
		String currentGroupNodePath = getGroupNodePath(getGroupNameOfCurrentNonde());
		zookeeperClientWrapper.createPersistent(currentGroupNodePath); 
	}
	
	/**
	 * Package-private and called from the constructor, so a subclass in this package can supply
	 * its own wrapper or group name before registration.
	 */
	IZookeeperClientWrapper getZookeeperClientWrapper() {
		return NodeContext.getInstance().getInstanceFromInjector(IZookeeperClientWrapper.class);
	}
	
	String getGroupNameOfCurrentNonde() {
		return NodeContext.getInstance().getNodeInfo().getGroupName();
	}
	
	public List<String> getAllGroups() {
		return zookeeperClientWrapper.getChildren(GROUPS_ROOT_PATH);
	}
	
	/**
	 * Joins with '/', so group g1 gives /groups/g1; a name that contains '/' adds more path
	 * levels.
	 */
	public String getGroupNodePath(String groupName) {
		String[] pathElements = new String[]{GROUPS_ROOT_PATH, groupName};
		return StringUtils.join(pathElements, "/");
	}

	public static void main(String[] args) {

	}

}
