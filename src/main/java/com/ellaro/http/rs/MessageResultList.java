package com.ellaro.http.rs;

import java.util.ArrayList;

import com.ellaro.model.Message;

/** loadMessageList: the overview (latest message of each type) or one type's page of messages. */
public class MessageResultList extends Result<ArrayList<Message>> {
}
