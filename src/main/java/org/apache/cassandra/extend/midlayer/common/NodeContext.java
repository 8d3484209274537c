/*
 * Holds the node-wide singleton that wires the BDB storage to the replication, rebalance,
 * partition and service components at start-up. The start-up getInstance builds a Guice injector
 * from six modules and ends the process if either configured port is already bound. It then
 * creates the storage and runs init, which registers that storage and a partition updater with the
 * other components and starts the background processes last. The no-argument getInstance serves
 * later callers, and the test helpers swap the singleton under a lock. Datacenter names are
 * derived from the token map through NodeInfo.
 */
package org.apache.cassandra.extend.midlayer.common;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.cassandra.db.RowMutation;
import org.apache.cassandra.db.SliceByNamesReadCommand;
import org.apache.cassandra.dht.Token;
import org.apache.cassandra.extend.bdbengine.engine.BdbStorage;
import org.apache.cassandra.extend.dcreplicate.GuiceModuleDCReplication;
import org.apache.cassandra.extend.dcreplicate.IAsynDCReplicationProcess;
import org.apache.cassandra.extend.endpointselecte.GuiceModuleEndPointsSelecte;
import org.apache.cassandra.extend.midlayer.utils.Utils;
import org.apache.cassandra.extend.monitor.environment.BdbEnvironment;
import org.apache.cassandra.extend.partition.GuiceModulePartition;
import org.apache.cassandra.extend.partition.IPartitionDistributionUpdater;
import org.apache.cassandra.extend.partition.PartitionDistributionUpdater;
import org.apache.cassandra.extend.rebalance.GuiceModuleRebalance;
import org.apache.cassandra.extend.rebalance.IRebalanceProcess;
import org.apache.cassandra.extend.service.BDBWriteResponseHandler;
import org.apache.cassandra.extend.service.GuiceModuleService;
import org.apache.cassandra.extend.service.MasterRoleChangeListenerActionFromSystemLayer;
import org.apache.cassandra.extend.service.replay.RowReplayRequestVerbHandler;
import org.apache.cassandra.locator.TokenMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NodeContext {
	
	private static Logger logger_ = LoggerFactory.getLogger(NodeContext.class);
	private NodeInfo nodeInfo;
	private String dataDirectory;
	private TokenMetadata tokenMeta;
	//set once during start-up
	private BdbStorage storage = null;
	
	/**
	 * Created lazily by getSystemPropertiesManager. The start-up port check asks the injector for
	 * its own instance, so the two may be different objects.
	 */
	private static SystemPropertiesManager systemPropertiesManager = null;
	
	private Injector injector = null;
	
	/**
	 * Leaves storage null; getInstance sets it before calling init, and init depends on it.
	 */
	NodeContext(final NodeInfo nodeInfo,final String dataDirectory,final TokenMetadata tokenMeta,Injector injector){
		this.nodeInfo = nodeInfo;
		this.dataDirectory = dataDirectory;
		this.tokenMeta = tokenMeta;
		this.injector = injector;
	}
	
	/**
	 * All registrations must happen before the two start calls at the end, so the background
	 * processes only run once storage and the partition updater have been handed to every
	 * component. A second invoke ID is created here, separate from the one given to the storage.
	 */
	private void init() {
		NodeContextInvokeID nodeContextInvokeID = new NodeContextInvokeID();
		storage.registeMasterRoleChangeListenerActionFromSystemLayer(new MasterRoleChangeListenerActionFromSystemLayer());
		IAsynDCReplicationProcess asynDCReplicationProcess = getInstanceFromInjector(IAsynDCReplicationProcess.class);
		IRebalanceProcess rebalanceProcess = getInstanceFromInjector(IRebalanceProcess.class);
		asynDCReplicationProcess.registe(storage);
		rebalanceProcess.registe(storage);
		RowMutation.registe(storage);
		SliceByNamesReadCommand.registe(storage);
		RowReplayRequestVerbHandler.registe(storage);
		// A single updater is shared by the rebalance process, the write response handler and the
		// BDB environment.
		IPartitionDistributionUpdater partitionDistributionUpdater = new PartitionDistributionUpdater(nodeContextInvokeID);
		rebalanceProcess.registe(partitionDistributionUpdater);
		BDBWriteResponseHandler.registe(partitionDistributionUpdater);
		
		BdbEnvironment.buildInstance(storage,partitionDistributionUpdater);
		//at last
		asynDCReplicationProcess.start(nodeContextInvokeID);
		// Rebalance starts after asynchronous DC replication.
		rebalanceProcess.start(nodeContextInvokeID);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one manager.
	 */
	public static synchronized SystemPropertiesManager getSystemPropertiesManager(){
		if(systemPropertiesManager==null){
			systemPropertiesManager = new SystemPropertiesManager();
		}
		return systemPropertiesManager;
	}
	
	private static NodeContext instance = null;
	
	//called when start
	public static synchronized NodeContext getInstance(final NodeInfo nodeInfo,final String dataDirectory,final TokenMetadata tokenMeta) {
		// The whole method holds the class lock, so only the first call builds the node; later
		// calls return that instance and ignore their arguments.
		if(instance==null){
			Injector injector = Guice.createInjector(new Module[]{new GuiceModuleDCReplication(),new GuiceModuleEndPointsSelecte()
					,new GuiceModuleCommon(),new GuiceModulePartition(),new GuiceModuleRebalance() ,new GuiceModuleService()});
			//make sure the port in properties file not be binded
			SystemPropertiesManager systemPropertiesManager = injector.getInstance(SystemPropertiesManager.class);
			// Exit status is 0, and this happens before any storage is opened or any component is
			// started.
			if(Utils.portIsBindOnLookbackAndAnyInteAddresses(systemPropertiesManager.getMonitorServerPort())||
					Utils.portIsBindOnLookbackAndAnyInteAddresses(systemPropertiesManager.getServerDemonPort())){
					System.err.println("monitorPort or processPort has been bind,I will exit!");
					System.exit(0);
			}
			NodeContextInvokeID nodeContextInvokeID = new NodeContextInvokeID();
			instance = new NodeContext(nodeInfo,dataDirectory,tokenMeta,injector);
			instance.storage = new BdbStorage(nodeContextInvokeID);
			instance.init();
		}
		return instance;
	}
	
	//only for unit test
	public static NodeContext getInstanceOnlyWithInjector(final NodeInfo nodeInfo,Injector injector) {
		// Not synchronized. The node has no storage, data directory or token metadata, so only
		// injector lookups and node info are usable from it.
		if(instance==null){
			instance = new NodeContext(nodeInfo, null, null, injector);
		}
		return instance;
	}
	
	//----------------------------------------------------
	//get instance, waiting once for start-up to finish
	public static NodeContext getInstance() {
		// Waits once, for 30 seconds, for start-up. An interrupt only cuts the wait short; the
		// check after it still throws if no instance exists. The lock of the start-up call is
		// taken last, so the instance is returned only once its init has finished.
		if(instance==null){
			try {
				Thread.sleep(30*1000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if(instance==null){
				throw new RuntimeException("you should call getInstance( params) first when start!");
			}
		}
		synchronized (NodeContext.class) {
			return instance;
		}
	}
	
	public NodeInfo getNodeInfo() {
		return nodeInfo;
	}
	
	public String getDataDirectory(){
		return dataDirectory;
	}
	
	public TokenMetadata getTokenMetadata(){
		// Each call returns the result of cloneOnlyTokenMap, not the stored metadata itself.
		return this.tokenMeta.cloneOnlyTokenMap();
	}
	
	/**
	 * Delegates to storage, so it needs the start-up getInstance to have run.
	 */
	public boolean isMaster(){
		return storage.isMaster();
	}

	public <T> T getInstanceFromInjector(Class<T> type)
    {
        return injector.getInstance(type);
    }

	/**
	 * Any failure from close is discarded; the finally block exits with status 0 in every case.
	 */
	public void exitSystem() {
		logger_.info("stop system!");
		try{
			storage.close();
		}catch(Exception e){}finally{
			System.exit(0);
		}
	}
	
	public Set<String> getAllDCs(){
		Map<Token, InetAddress> tokenToEndpointMap = this.getTokenMetadata().getTokenToEndpointMap();
		Set<String> dcs = new HashSet<String>();
		// Each token is cut to an int and decoded by NodeInfo; for example, token 10031010 gives
		// DC "1". A token under 8 digits makes NodeInfo throw, and with it this whole call.
		for (Token<BigInteger> token : tokenToEndpointMap.keySet()) {
			int nodeTokenAsInt = token.token.intValue();
			NodeInfo nodeInfo = new NodeInfo(nodeTokenAsInt);
			dcs.add(nodeInfo.getDcName());
		}
		return dcs;
	}
	
	public String getLocalDC(){
		return this.nodeInfo.getDcName();
	}
	
	public Set<String> getTargetDCs(){
		Set<String> ret = this.getAllDCs();
		// getAllDCs returns a new set on each call, so removing the local DC here changes no
		// shared state.
		ret.remove(this.getLocalDC());
		return ret;
	}
	
	/**
	 * Its private constructor lets only code inside NodeContext create one; instances are passed
	 * to the storage, the partition updater and the start methods.
	 */
	public static class NodeContextInvokeID{
		
		private NodeContextInvokeID(){}
		
		public String getInvoker(){
			return NodeContext.class.getSimpleName();
		}
	}
	
	//-----------------------------
	
	private static final ReentrantLock unitTestLock = new ReentrantLock();
	
	/**
	 * Takes the lock and keeps it until tearDownInUnitTest, so tests that use this run one at a
	 * time. Teardown must run on the same thread, because ReentrantLock.unlock from another thread
	 * throws IllegalMonitorStateException.
	 */
	public static void setUpInUnitTest(NodeContext nodeContextMock){
		// Works only when the system property UNIT_TEST_FLAG is exactly "YES"; otherwise it
		// throws.
		if("YES".equals(System.getProperty("UNIT_TEST_FLAG"))){
			unitTestLock.lock();
			instance = nodeContextMock;

		}else{
			throw new RuntimeException("this method should be called only in unit test!");
		}
	}
	
	public static void tearDownInUnitTest(){
		if("YES".equals(System.getProperty("UNIT_TEST_FLAG"))){
			unitTestLock.unlock();
		}else{
			throw new RuntimeException("this method should be called only in unit test!");
		}
	}
}
