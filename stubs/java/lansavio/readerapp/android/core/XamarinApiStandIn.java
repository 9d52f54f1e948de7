// Stand-in for the .NET host's XamarinApi (the host is not rebuilt): every request is answered with a "not available" service error.
package lansavio.readerapp.android.core;

import com.solvolio.dotnet.XamarinApi;

final class XamarinApiStandIn implements XamarinApi {
	@Override
	public String handleRequest(String resource, String action, String body) {
		return "{\"error\":{\"code\":\"NotAvailable\",\"message\":\"" + resource + "." + action + " is not available\"}}";
	}
}
