/*
 * Each request's response class extends this, so every answer's Status is read the same way.
 */
package com.zenvelin.inpractice.data.objects;

import java.io.Serializable;

/**
 * Base of every server answer. Code "" (empty) means success.
 */
public class ResponseObject implements Serializable {
    public Status Status;

    public static class Status implements Serializable {
        public String Code;
        public String Description;
        public String Message;

        /**
         * Any non-empty Code, even a single space, counts as an error.
         */
        public boolean hasError() {
            return Code != null && Code.length() > 0;
        }
    }
}
