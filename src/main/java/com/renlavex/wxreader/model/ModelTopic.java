/*
 * A topic (post) in the community (HttpGetTopicList / HttpGetTopicReplyList), decoded by Gson.
 * Nothing in the app reads its fields (the screens that would show it are missing), so it
 * declares none.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelTopic implements Serializable {
	private static final long serialVersionUID = 1L;
}
