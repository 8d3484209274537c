/*
 * Mutable holder for one node's rebalance and replication progress, identified by dc, group, ip,
 * segment and sequenceID. It is filled either through one of the constructors or through the
 * no-argument constructor and setters. Two getters derive display values from the stored counts
 * and are not backed by fields: getRebalancedRate gives a completion percentage and
 * getReplicationTime gives a whole-second estimate. The @ConstructorProperties lists let a
 * java.beans-aware reconstructor, such as the JMX MXBean mapping, match property names to
 * constructor parameters by position.
 */
package org.apache.cassandra.extend.monitor.mbean;

import java.beans.ConstructorProperties;
import java.text.DecimalFormat;

public class TempDTO {
    private String dc;
    private String group;
    private String ip;
    private String segment;
    private long sequenceID;
    private String targetDc;
    private boolean messionCompleted;
    private boolean cleanedRebalanceObsData;

    private long howManyRecordsShouldBeRebalancedOut;
    private long howManyRecordsRebalancedIn;
    private long howManyRecordsHasBeenRebalance;
    private String replicationRleaseNum;
    private String replicationNumPerSecond;
    /**
     * Leaves targetDc, replicationRleaseNum and replicationNumPerSecond null, so objects built
     * here always report a replication time of 0.
     */
    @ConstructorProperties({"dc", "group", "ip", "segment", "sequenceID", "messionCompleted", "cleanedRebalanceObsData", "howManyRecordsShouldBeRebalancedOut", "howManyRecordsRebalancedIn", "howManyRecordsHasBeenRebalance"})
    public TempDTO(String dc, String group, String ip, String segment, long sequenceID, boolean messionCompleted, boolean cleanedRebalanceObsData,
                   long howManyRecordsShouldBeRebalancedOut, long howManyRecordsRebalancedIn,long howManyRecordsHasBeenRebalance){
        this.dc = dc;
        this.group = group;
        this.ip = ip;
        this.segment = segment;
        this.sequenceID = sequenceID;
        this.messionCompleted = messionCompleted;
        this.cleanedRebalanceObsData = cleanedRebalanceObsData;
        this.howManyRecordsShouldBeRebalancedOut = howManyRecordsShouldBeRebalancedOut;
        this.howManyRecordsRebalancedIn = howManyRecordsRebalancedIn;
        this.howManyRecordsHasBeenRebalance = howManyRecordsHasBeenRebalance;
    }

    /**
     * The names must stay in the same order as the parameters. Here targetDc sits seventh, between
     * messionCompleted and cleanedRebalanceObsData, unlike its field order.
     */
    @ConstructorProperties({"dc", "group", "ip", "segment", "sequenceID", "messionCompleted", "targetDc", "cleanedRebalanceObsData", "replicationRleaseNum", "replicationNumPerSecond",
            "howManyRecordsShouldBeRebalancedOut", "howManyRecordsRebalancedIn", "howManyRecordsHasBeenRebalance"})
    public TempDTO(String dc, String group, String ip, String segment, long sequenceID, boolean messionCompleted,
                   String targetDc, boolean cleanedRebalanceObsData, String replicationRleaseNum, String replicationNumPerSecond,
                   long howManyRecordsShouldBeRebalancedOut, long howManyRecordsRebalancedIn,long howManyRecordsHasBeenRebalance
                   ){
        this.dc = dc;
        this.group = group;
        this.ip = ip;
        this.segment = segment;
        this.sequenceID = sequenceID;
        this.messionCompleted = messionCompleted;
        this.targetDc = targetDc;
        this.cleanedRebalanceObsData = cleanedRebalanceObsData;
        this.replicationNumPerSecond = replicationNumPerSecond;
        this.replicationRleaseNum = replicationRleaseNum;
        this.howManyRecordsShouldBeRebalancedOut = howManyRecordsShouldBeRebalancedOut;
        this.howManyRecordsRebalancedIn = howManyRecordsRebalancedIn;
        this.howManyRecordsHasBeenRebalance = howManyRecordsHasBeenRebalance;

    }
    /**
     * Compares the has-been count against the should-be-rebalanced-out count;
     * howManyRecordsRebalancedIn plays no part.
     */
    public String getRebalancedRate(){
        //如果总数小于5条，则不精确计算，直接返回100%.
        if (this.howManyRecordsShouldBeRebalancedOut < 5){
            return "100%";
        }
        // An exact match short-circuits to the literal "100%" instead of the formatted "100.00%".
        if (this.howManyRecordsHasBeenRebalance == this.howManyRecordsShouldBeRebalancedOut){
            return "100%";
        }
        // The cast to double keeps the quotient from collapsing to 0 under long division. For
        // example, 1 of 7 gives 14.2857…, which prints as "14.29%". A has-been count above the
        // target, such as 12 of 10, yields "120.00%", because nothing caps the result.
        double result = this.howManyRecordsHasBeenRebalance / (double)this.howManyRecordsShouldBeRebalancedOut *100;
        // The pattern always prints two decimals and at least one integer digit. DecimalFormat
        // rounds half-even and uses the default locale's decimal separator.
        DecimalFormat format = new DecimalFormat("##0.00");
        return format.format(result) +"%";
    }

    /**
     * Estimates pending count divided by rate, both parsed from strings. Either value being null
     * gives 0, meaning no estimate.
     */
    public long getReplicationTime() {
        if (replicationNumPerSecond == null || replicationRleaseNum == null){
            return 0;
        }
        //未在同步条数为0。
        if ("0".equals(replicationRleaseNum)){
            return 0;
        }
        //速度为0，则为无穷大,即-1;
        if ("0".equals(replicationNumPerSecond)){
            return -1;
        }
        // Long.valueOf throws NumberFormatException for text that is not a plain integer. The
        // exception reaches the caller, since nothing here catches it.
        long replicationRleaseNums = Long.valueOf(replicationRleaseNum);
        long replicationNumPerSeconds = Long.valueOf(replicationNumPerSecond);
        // Long division truncates. For example, 250 pending at 100 per second returns 2, not 2.5.
        return replicationRleaseNums / replicationNumPerSeconds;
    }
    public long getHowManyRecordsShouldBeRebalancedOut() {
        return howManyRecordsShouldBeRebalancedOut;
    }

    public void setHowManyRecordsShouldBeRebalancedOut(long howManyRecordsShouldBeRebalancedOut) {
        this.howManyRecordsShouldBeRebalancedOut = howManyRecordsShouldBeRebalancedOut;
    }

    public long getHowManyRecordsRebalancedIn() {
        return howManyRecordsRebalancedIn;
    }

    public void setHowManyRecordsRebalancedIn(long howManyRecordsRebalancedIn) {
        this.howManyRecordsRebalancedIn = howManyRecordsRebalancedIn;
    }

    public long getHowManyRecordsHasBeenRebalance() {
        return howManyRecordsHasBeenRebalance;
    }

    public void setHowManyRecordsHasBeenRebalance(long howManyRecordsHasBeenRebalance) {
        this.howManyRecordsHasBeenRebalance = howManyRecordsHasBeenRebalance;
    }

    public String getReplicationRleaseNum() {
        return replicationRleaseNum;
    }

    public void setReplicationRleaseNum(String replicationRleaseNum) {
        this.replicationRleaseNum = replicationRleaseNum;
    }

    public String getReplicationNumPerSecond() {
        return replicationNumPerSecond;
    }

    public void setReplicationNumPerSecond(String replicationNumPerSecond) {
        this.replicationNumPerSecond = replicationNumPerSecond;
    }

    public boolean isCleanedRebalanceObsData() {
        return cleanedRebalanceObsData;
    }

    public void setCleanedRebalanceObsData(boolean cleanedRebalanceObsData) {
        this.cleanedRebalanceObsData = cleanedRebalanceObsData;
    }

    public String getTargetDc() {
        return targetDc;
    }

    public void setTargetDc(String targetDc) {
        this.targetDc = targetDc;
    }

    public boolean isMessionCompleted() {
        return messionCompleted;
    }

    public void setMessionCompleted(boolean messionCompleted) {
        this.messionCompleted = messionCompleted;
    }


    /**
     * Leaves every field at its default: null strings, 0 counts and false flags. The setters are
     * expected to fill them in afterwards.
     */
    public TempDTO(){

    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public long getSequenceID() {
        return sequenceID;
    }

    public void setSequenceID(long sequenceID) {
        this.sequenceID = sequenceID;
    }

}
