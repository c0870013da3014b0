/*
 * Integer state codes 1, 2 and 3, with 3 as the default; State is a constant holder with a
 * protected constructor.
 */
package com.yuntongxun.ecsdk.core.storage;

/**
 * 状态变量
 */
public final class StateConstants {
	
	/**
	 * 默认状态
	 */
	public static final int DEFAULT = State.THREE;
	
	/**
	 * 状态标识符
	 */
	public static final class State {
		
		public static final int ONE = 1;
		public static final int TWO = 2;
		public static final int THREE = 3;
		private static final int[] VALUES = new int[]{ONE, TWO, THREE};
		
		protected State() {
		}
		
	}
	
}
