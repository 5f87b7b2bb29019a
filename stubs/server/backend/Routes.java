/* Stand-in backend's routes (see Backend): each area's class reads and changes Backend.data as the app's calls need. */
package backend;

import java.util.Map;

class Routes {
	static void register(Map<String, Backend.Route> r) {
		// guide images shown at the first start, with the seconds each stays
		r.put("welcomeImage/list", c -> Backend.table("welcomeImages"));
		AccountRoutes.register(r);
		WalletRoutes.register(r);
		HomeRoutes.register(r);
		SocialRoutes.register(r);
		SeriesRoutes.register(r);
		PlaceRoutes.register(r);
		PhotoRoutes.register(r);
		OrderRoutes.register(r);
		CartRoutes.register(r);
		FlightRoutes.register(r);
		TripFlightRoutes.register(r);
	}
}
