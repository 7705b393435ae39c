// Stand-in for an outside event-reporting (analytics) service: nothing is sent anywhere.
package velnerel.lib;

public class EventReport {
	public String name = "Event";

	public void submit(int value) {
	}
}
