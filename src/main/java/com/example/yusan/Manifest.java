/*
 * Holds one constant naming the push-service permission for this package.
 */
package com.example.yusan;

public final class Manifest {

	public static final class permission {
		public static final String yusan = "getui.permission.GetuiService.com.example.yusan";
		//声明一个个推权限,权限名称格式：getui.permission.GetuiService.包名
	}
}
