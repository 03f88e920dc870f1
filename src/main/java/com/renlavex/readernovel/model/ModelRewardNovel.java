/*
 * A reward (打赏) given to a book or author (HttpGetRewardList), decoded by Gson.
 * Nothing in the app reads its fields (the screens that would show it are missing), so it
 * declares none.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelRewardNovel implements Serializable {
	private static final long serialVersionUID = 1L;
}
