/*
 * Models an app entry as three strings (name, package name, icon address) with getters and
 * setters, and keeps one process-wide list of entries that setAppList swaps for another.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import java.util.ArrayList;

public class AppLinks {


		public static class Item {

			/**
			 * appList is static, so every user in the process shares it.
			 */
			public static ArrayList<Item> appList = new ArrayList<Item>();

			/**
			 * Fields start as empty strings, so getters return "" until a setter runs; setters
			 * store whatever they get, null included.
			 */
			String name = "";
			String packageName = "";
			String iconUrl = "";

			public static void setAppList(ArrayList<Item> appList_val) {
				// Replaces the reference, not the contents, so later changes to the caller's list
				// show through appList.
				appList = appList_val;
			}

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public String getPackageName() {
				return packageName;
			}

			public void setPackageName(String packageName) {
				this.packageName = packageName;
			}

			public String getIconUrl() {
				return iconUrl;
			}

			public void setIconUrl(String iconUrl) {
				this.iconUrl = iconUrl;
			}

		}



}
