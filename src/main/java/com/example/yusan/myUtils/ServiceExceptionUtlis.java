/*
 * Checked exception that carries only a message, passed to Exception.
 */
package com.example.yusan.myUtils;

public class ServiceExceptionUtlis extends Exception {
    private static final long serialVersionUID = 1L;

    public ServiceExceptionUtlis(String msg) {
        super(msg);
    }

}
