// Stands in for AgentWeb's DefaultWebClient (com.just.agentweb): only its OpenOtherPageWays choice.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays { ASK }
}
