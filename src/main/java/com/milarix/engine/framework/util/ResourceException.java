/*
 * Unchecked exception that ResourceLookup throws when a resource name resolves to identifier 0.
 */
package com.milarix.engine.framework.util;

public class ResourceException extends RuntimeException {
    
    public ResourceException(String msg) {
        super(msg);
    }
}
