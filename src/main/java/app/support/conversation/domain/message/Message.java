package app.support.conversation.domain.message;

import app.support.common.platform.Platform;
import app.support.common.threading.TaskScheduler;
import app.support.common.util.DateUtils;

/** A message of a support conversation. */
public abstract class Message {
    public MessageType messageType;
    public String serverId;
    public String body;
    public Long conversationLocalId;
    public String createdAt;
    public long epochTime;
    public TaskScheduler scheduler;
    public Platform platform;

    protected Message(MessageType messageType, String body) {
        this.messageType = messageType;
        this.body = body;
    }

    public void setDependencies(TaskScheduler scheduler, Platform platform) {
        this.scheduler = scheduler;
        this.platform = platform;
    }

    /** Sets the storage time and the epoch time read from it. */
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        this.epochTime = DateUtils.convertToEpochTime(createdAt);
    }

    /** Copies the ids and time of another message. */
    protected void copyFrom(Message source) {
        serverId = source.serverId;
        conversationLocalId = source.conversationLocalId;
        createdAt = source.createdAt;
        epochTime = source.epochTime;
    }
}
