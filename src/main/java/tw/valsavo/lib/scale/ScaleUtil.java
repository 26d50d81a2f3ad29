/*
 * Keeps a rolling, timestamped history of scale weight readings and derives a 10-sample moving
 * average and a rate of weight change from it. addWeightRecord stamps each reading with the
 * current millisecond time and appends that time to an ordered list. It stores the reading and its
 * moving average in two maps keyed by that time, and drops the oldest entry once the history
 * exceeds MAX_RECORDS. getFlowRate and getFlowRateMA10 pick the newest entry and an earlier one
 * through the same list, and return per-second rates from either the raw or the averaged values.
 * All state is static and shared, and the writer and both rate readers lock on weightHash.
 */
package tw.valsavo.lib.scale;

import java.util.Hashtable;
import java.util.LinkedList;

import tw.valsavo.lib.log.OrangeLogger;
import tw.valsavo.lib.util.ThreadUtil;

public class ScaleUtil {

	// Key : timestamp
	// Value : Weight
	private static final Hashtable<Long, Double> weightHash = new Hashtable<Long, Double>();
	
	/**
	 * Moving average computed when each reading was added, keyed by the same timestamp as
	 * weightHash, so both maps share keys and are trimmed together.
	 */
	private static final Hashtable<Long, Double> ma10Hash = new Hashtable<Long, Double>();

	/**
	 * Timestamps in arrival order, oldest first. This is the only ordering, since the Hashtables
	 * keep none, and indexes into it pick the samples that getMA and the rate methods use.
	 */
	private static final LinkedList<Long> timestampList = new LinkedList<Long>(); 
	/**
	 * History cap: when an add makes the list longer than this, one oldest entry is removed, so
	 * the size settles at MAX_RECORDS; with 100, the 101st add evicts the first.
	 */
	public static int MAX_RECORDS = 100;
	
	public static void addWeightRecord(final double weight ) {
		synchronized(weightHash) {
			// Millisecond wall-clock time serves as both the map key and the time base for the
			// rate calculation.
			final long timestamp = System.currentTimeMillis();
			weightHash.put(timestamp, weight );
			timestampList.add(timestamp);
			
			// The weight and the timestamp are both in place before getMA runs, so the average
			// includes the new sample.
			double ma10 = getMA(10);
			ma10Hash.put(timestamp, ma10);
			
			// Eviction runs after the average is stored, so the new sample's average can still
			// draw on the entry about to be dropped.
			if (timestampList.size() > MAX_RECORDS) {
				final long first = timestampList.removeFirst();
				weightHash.remove(first);
				ma10Hash.remove(first);
			}
		}
	}
	
	/**
	 * Averages the weights of the newest MA entries by walking the list backwards from its end,
	 * and averages what there is if fewer exist. With weights 1, 2, 3 and MA 10, indexes 2, 1 and
	 * 0 sum to 6, and the later indexes go negative and are skipped, giving 2.0. Its only caller
	 * holds the weightHash lock.
	 */
	private static double getMA(int MA) {
		if (weightHash.size() == 0) { return 0; }
		
		int count = 0;
		double sum = 0f;
		for (int i = 1; i <= MA; i++) {
			final int listIndex = timestampList.size() - i;
			if (listIndex < 0) { continue; } // We don't have more records
			final long timestamp = timestampList.get(listIndex);

			Double weight = weightHash.get(timestamp);
			// A timestamp without a weight is skipped and not counted, so it does not pull the
			// average toward zero.
			if (weight != null) {
				sum += weight;
				count++;
			}
		}
		
		if (count == 0) { return 0; }
		else {
			return sum / count;
		}
	}
	
	/**
	 * Logs each stored timestamp with its weight and moving average, oldest first, then the
	 * averaged rate over the last four entries.
	 */
	public static void printDebugWeightRecords() {
		OrangeLogger.debugModule("********* WeightRecord **********");
		for (long timestamp : timestampList) {
			final Double weight = weightHash.get(timestamp);
			final Double ma10 = ma10Hash.get(timestamp);
			OrangeLogger.debugModule(timestamp + " : " + weight + " , " + ma10);
		}
		OrangeLogger.debugModule("flowRate : " + getFlowRateMA10(4));
	}
	
	/**
	 * Feeds readings 1 to 15 and then repeated 15s, logging after every five; the 100 ms sleeps
	 * keep each timestamp distinct so no map key is overwritten.
	 */
	public static void testScaleUtil() {
		addWeightRecord(1);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(2);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(3);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(4);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(5);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(6);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(7);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(8);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(9);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(10);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(11);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(12);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(13);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(14);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
		
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		addWeightRecord(15);
		ThreadUtil.sleep(100, "testScaleUtil");
		printDebugWeightRecords();
	}
	
	/**
	 * Rate from raw weights: the newest weight minus the weight count-1 entries earlier, divided
	 * by their time gap in ms, times 1000. With count 4 and weights 2 then 5 at 1000 and 1300 ms,
	 * the result is 3 / 300 * 1000 = 10 per second. A non-positive count returns 0, and a count
	 * larger than the history is clamped to its size.
	 */
	public static double getFlowRate(int count) {
		// 每 count 各測量點, 計算 flow rate
		// flow rate (g / sec ) = dW * 1000 / DeltaTimestamp
		
		
		if (count <= 0) {
			OrangeLogger.errorModule("getFlowRate with count : " + count);
			return 0;
		}
		
		if (count > weightHash.size()) {
			OrangeLogger.warningModule("getFlowRate with count : " + count + ", weight pool size : " + weightHash.size());
			count = weightHash.size();
		}

		// A rate needs two points, so a clamped count of 0 or 1 (an empty or single-entry history)
		// returns 0.
		if (count <= 1) { return 0; }
		
		synchronized(weightHash) {
			// 取兩個時間, 一個是最近的一個測量點, 在LinkedList 應在最後
			long t2 = timestampList.getLast();
			// 取在他 count-1 ( count-1个数据间隔 ) 個前的點
			long t1 = timestampList.get( timestampList.size() - count );

			Double w1 = weightHash.get(t1);
			Double w2 = weightHash.get(t2);
			
			// A missing value is logged and treated as 0 so the arithmetic below still runs.
			if (w1 == null) { OrangeLogger.errorModule("getFlowRate", "w1 null"); w1 = 0d; }
			if (w2 == null) { OrangeLogger.errorModule("getFlowRate", "w2 null"); w2 = 0d; }
			
			return ( w2 - w1 ) / (t2 - t1) * 1000.0;
		}
	}
	
	/**
	 * Same calculation as getFlowRate but over the stored moving averages, which smooths
	 * single-reading jumps; the count is clamped against the number of stored averages.
	 */
	public static double getFlowRateMA10(int count) {
		// 每 count 各測量點, 以 MA10 計算 flow rate
		// flow rate (g / sec ) = dW * 1000 / DeltaTimestamp
		
		
		if (count <= 0) {
			OrangeLogger.errorModule("getFlowRate with count : " + count);
			return 0;
		}
		
		if (count > ma10Hash.size()) {
			OrangeLogger.warningModule("getFlowRate with count : " + count + ", weight pool size : " + ma10Hash.size());
			count = ma10Hash.size();
		}

		if (count <= 1) { return 0; }
		
		// Synchronizes on weightHash, the same lock addWeightRecord holds, so concurrent writes
		// are excluded.
		synchronized(weightHash) {
			// 取兩個時間, 一個是最近的一個測量點, 在LinkedList 應在最後
			long t2 = timestampList.getLast();
			// 取在他 count-1 ( count-1个数据间隔 ) 個前的點
			long t1 = timestampList.get( timestampList.size() - count );

			Double w1 = ma10Hash.get(t1);
			Double w2 = ma10Hash.get(t2);
			
			if (w1 == null) { OrangeLogger.errorModule("getFlowRate", "w1 null"); w1 = 0d; }
			if (w2 == null) { OrangeLogger.errorModule("getFlowRate", "w2 null"); w2 = 0d; }
			
			OrangeLogger.debugModule(" flowrate :  (" + w2 + " - " + w1 + ") / (" + t2 + " - " + t1 + ") * 1000f");
			return ( w2 - w1 ) / (t2 - t1) * 1000.0;
		}
	}
}
