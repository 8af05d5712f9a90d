/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.dalveria.runsheedarun;

public final class Manifest
{
	public static final class permission
	{
		public static final String C2D_MESSAGE = "com.dalveria.runsheedarun.permission.C2D_MESSAGE";
	}
}
