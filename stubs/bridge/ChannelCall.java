// Stand-in for the Flutter engine's method call: a method name and its arguments.
package bridge;

public final class ChannelCall {

    public final String method;
    public final Object arguments;

    public ChannelCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }
}
