/*
 * An empty final class that declares no constants or other members.
 */
package com.amazon.identity.auth.device.workflow;

public final class WorkflowConstants {

}
