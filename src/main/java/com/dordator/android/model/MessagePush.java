/*
 * Serializable payload holding message text, a sound string and string-to-integer data.
 */
package com.dordator.android.model;

import java.io.Serializable;
import java.util.HashMap;

public class MessagePush implements Serializable {
    public String message;

    public String sound;

    public HashMap<String, Integer> data;
}
