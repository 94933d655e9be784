/*
 * Draws four random digits and checks typed input by joining the digits, so {0,4,7,1} matches only
 * "0471"; null input never matches.
 */
package com.garvemex.app.utils;

import java.util.Random;

// 验证码
public class CheckGetUtil {
	private static final Random RANDOM = new Random();

	// 4个0-9的随机数
	public static int[] getCheckNum() {
		int[] nums = new int[4];
		for (int i = 0; i < nums.length; i++) {
			nums[i] = RANDOM.nextInt(10);
		}
		return nums;
	}

	// 输入是否与验证码相同
	public static boolean checkNum(String userCheck, int[] checkNum) {
		StringBuilder sb = new StringBuilder();
		for (int n : checkNum) {
			sb.append(n);
		}
		return sb.toString().equals(userCheck);
	}
}
