/*
 * A vote option of a topic (HttpGetTopicReplyList "voteItems"), decoded by Gson.
 * Nothing in the app reads its fields (the screens that would show it are missing), so it
 * declares none.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelTopicVoteItem implements Serializable {
	private static final long serialVersionUID = 1L;
}
