// Stand-in for the image picker's reason an item can't be picked; the picker shows the message.
package com.zhihu.matisse.internal.entity;

public class IncapableCause {
    /**
     * Ignored by this stub's picker, which always shows the message as a toast.
     */
    public final int form;
    public final String message;

    public IncapableCause(int form, String message) {
        this.form = form;
        this.message = message;
    }
}
