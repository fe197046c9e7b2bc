package com.sollatix.deprecated.char4;

/**
 * Reports capacity per millisecond. Total mode measures since the first strike, and instant mode
 * measures over a ring of the last N strikes.
 */
@Deprecated
public class SpeedCalculator {
	/**
	 * 总计模式全局标志，指当前模式是否在首次采集
	 */
	private boolean 							first 				= true;
	/**
	 * 此计算器的开始时间，指总计模式的开始时间
	 */
	private long 								startTime;
	/**
	 * 总称模式的计数总数
	 */
	private int 								totalCapacity;
	
	/**
	 * 瞬时模式记录计数的数组
	 */
	private int[] 								buffer;
	/**
	 * 当前指针，用来标示当前指向buffer记录容器的下标
	 */
	private int 								pointer;
	/**
	 * 瞬时模式记录计数的数组的总和
	 */
	private int 								bufferSum;
	/**
	 * 瞬时模式记录计数的数组的对应时间集，标量与{@link SpeedCalculator#buffer}数组等长
	 */
	private long[] 								timeBuffer;
	/**
	 * 标示模式：
	 * <p>
	 * 1、小于0：表示什么也不做。
	 * 2、等于0：表示总计模式。
	 * 3、大于0：表示瞬时模式，此时，{@link SpeedCalculator#totalOrInstant}和{@link SpeedCalculator#buffer}和{@link SpeedCalculator#timeBuffer}实际标量相等。
	 * </p>
	 */
	private int 								totalOrInstant 		= 0;
	
	/**
	 * 构造瞬时模式的计数器，其中记录点为多少个
	 * @param recordCount (记录点) > 0，建议传1、5、12|
	 */
	@SuppressWarnings("hiding")
	public SpeedCalculator(int recordCount) {
		// Any recordCount is kept, so 0 selects total mode and a negative value selects no-op
		// mode. Buffers are allocated only when it is positive.
		totalOrInstant 						= recordCount;
		if (recordCount > 0) {
			totalOrInstant 					= recordCount;
			buffer 							= new int[recordCount];
			timeBuffer 						= new long[recordCount];
			// The pointer starts on the last slot, so the first strike's next() lands on slot 0.
			pointer 						= recordCount - 1;
			bufferSum 						= 0;
		}
	}
	
	/**
	 * 构造总计模式的计数器
	 */
	public SpeedCalculator() {
	}
	
	/**
	 * 返回指定下标的下一下标
	 * @param index 指定下标
	 * 
	 * @return 返回的下标
	 */
	private int next(int index) {
		// Wraps to 0 after the last index. For example, with length 5, next(4) is 0.
		return index < buffer.length - 1 
				? index + 1 
				: 0;
	}
	
	/**
	 * 以指定下标，返回上一下标
	 * @param index 指定下标
	 * @return 返回上一下标
	 */
	@SuppressWarnings("unused")
	private int previous(int index) {
		return index > 1 
				? index - 1 
				: buffer.length - 1;
	}
	
	/**
	 * 执行计数器重置
	 */
	public void reset() {
		totalCapacity 						= 0;
		first								= true;
		if (totalOrInstant > 0) {
			// Both the count buffer and timeBuffer are recreated, so no old timestamps remain.
			buffer 							= new int[totalOrInstant];
			timeBuffer 						= new long[totalOrInstant];
			pointer 						= totalOrInstant - 1;
			bufferSum 						= 0;
		}
	}
	
	/**
	 * 执行一次计数<p></p>
	 * 
	 * @param 	capacity					计数容量
	 * 
	 * @return								返回每毫秒字节量
	 */
	public float strike(int capacity) {
		// No-op mode always reports 0 and records nothing.
		if (totalOrInstant < 0)
			return 0F;
		
		float capSpeed 						= 0F;
		long mils							= 0L;
		if (totalOrInstant == 0) {
			if (first) {
				startTime 					= System.currentTimeMillis();
				first						= false;
			}
			totalCapacity					+= capacity;
			// Total mode divides the running total by the milliseconds since the first strike. For
			// example, 3000 over 1500 ms gives 2.0.
			capSpeed						= totalCapacity;
			mils 							= System.currentTimeMillis() - startTime;
		} else {
			pointer 						= next(pointer);
			// Running sum: the new count is added and the count it overwrites is subtracted. For
			// example, with sum 9 and the overwritten slot holding 2, striking 5 gives 12.
			bufferSum 						= bufferSum + capacity - buffer[pointer];
			buffer[pointer] 				= capacity;
			timeBuffer[pointer] 			= System.currentTimeMillis();
			
			capSpeed						= bufferSum;
			// The span runs from the oldest slot, the one after the current slot, to now. Before
			// the ring fills once, that slot still holds 0, so slot 0, the first strike, is used.
			long oldest						= timeBuffer[next(pointer)];
			mils							= timeBuffer[pointer] - (oldest == 0L ? timeBuffer[0] : oldest);
		}
		
		return capSpeed / Math.max(mils, 1L);
	}

	
}
