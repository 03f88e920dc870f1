/*
 * A reply that the server marked as failed; value is the server's message.
 */
package com.renlavex.readernovel.asynctask;

public class ModelHttpFailed {
    private String value;

    public ModelHttpFailed(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
