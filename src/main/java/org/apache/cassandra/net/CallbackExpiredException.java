/*
 * Unchecked exception with no added fields or constructors; only its type carries meaning.
 */
package org.apache.cassandra.net;

public class CallbackExpiredException extends RuntimeException
{
}
