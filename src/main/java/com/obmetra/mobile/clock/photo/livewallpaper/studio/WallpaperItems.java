/*
 * Holds wallpaper entries, each with thumbnail, title and url strings that default to empty. Two
 * static lists, items and favorites, are shared by every user of the class in the process.
 */
package com.obmetra.mobile.clock.photo.livewallpaper.studio;

import java.util.ArrayList;

public class WallpaperItems {
	

		public static class Item {

			public static ArrayList<Item> items = new ArrayList<Item>();

			public static ArrayList<Item> favorites = new ArrayList<Item>();

			String thumbnail = "";
			String title = "";
			String url = "";

			/**
			 * Replaces the list reference instead of copying elements, so later changes made
			 * through items_val also show through items.
			 */
			public static void setItems(ArrayList<Item> items_val) {
				items = items_val;
			}

			public String getUrl() {
				return url;
			}

			public void setUrl(String url) {
				this.url = url;
			}

			public String getThumbnail() {
				return thumbnail;
			}

			public void setThumbnail(String thumbnail) {
				this.thumbnail = thumbnail;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}

		}



}
