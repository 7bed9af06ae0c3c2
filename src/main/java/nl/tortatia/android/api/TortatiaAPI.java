/*
 * Builds one shared Retrofit client for the app's REST server and exposes its endpoint interface.
 * The constructor chains an interceptor that adds the auth token and a User-Agent to each request,
 * then a basic logging interceptor, an optional TLS 1.2 setup for old Android versions and
 * 20-second timeouts, and has Retrofit generate Service with Gson conversion. Callers get the
 * singleton through getInstance, call setAuthToken once a token is known, and run the Calls
 * returned by getService. The token is read at request time, so later requests pick up a change.
 * formatDate and parseDate convert between Date and the server's text format.
 */
package nl.tortatia.android.api;

import android.os.Build;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import nl.tortatia.android.TortatiaApplication;
import nl.tortatia.android.api.requests.CarCreate;
import nl.tortatia.android.api.requests.CarUpdate;
import nl.tortatia.android.api.requests.ContactCreate;
import nl.tortatia.android.api.requests.ContactUpdate;
import nl.tortatia.android.api.requests.LocationCreate;
import nl.tortatia.android.api.requests.LocationUpdate;
import nl.tortatia.android.api.requests.ReportUpdate;
import nl.tortatia.android.api.requests.RideCreate;
import nl.tortatia.android.api.requests.RideUpdate;
import nl.tortatia.android.api.requests.SavedInfoCreate;
import nl.tortatia.android.api.requests.SavedInfoUpdate;
import nl.tortatia.android.api.requests.SavedRideCreate;
import nl.tortatia.android.api.requests.SavedRideUpdate;
import nl.tortatia.android.api.requests.UserCreate;
import nl.tortatia.android.api.requests.UserOsUpdate;
import nl.tortatia.android.api.requests.UserUpdate;
import nl.tortatia.android.api.responses.AccountResponse;
import nl.tortatia.android.api.responses.BaseResponse;
import nl.tortatia.android.api.responses.CarResponse;
import nl.tortatia.android.api.responses.ContactResponse;
import nl.tortatia.android.api.responses.LocationResponse;
import nl.tortatia.android.api.responses.LoginResponse;
import nl.tortatia.android.api.responses.MonthReportResponse;
import nl.tortatia.android.api.responses.RideResponse;
import nl.tortatia.android.api.responses.SavedInfoResponse;
import nl.tortatia.android.api.responses.SavedRideResponse;
import nl.tortatia.android.utils.MyTrustManager;
import nl.tortatia.android.utils.Tls12SocketFactory;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class TortatiaAPI {

	/**
	 * Holds the lazily created single instance; null until the first getInstance call.
	 */
	private static TortatiaAPI sThis;
	private Service mService;
	/**
	 * Read by the request interceptor on every request; null means the token header is left out.
	 */
	private String mToken = null;

	/**
	 * Each path resolves against the base URL set in the constructor; every method returns a Call
	 * that the caller executes or enqueues.
	 */
	public interface Service {

		/**
		 * The only form-encoded endpoint: email and pwd go as form fields, while the other bodies
		 * are serialized to JSON by the Gson converter.
		 */
		@POST("auth/login")
		@FormUrlEncoded
		Call<LoginResponse> getAuthenticationToken(@Field("email") String email, @Field("pwd") String pwd);

		/**
		 * This and the next two methods PUT to the same AccountSettings path; only the body type
		 * and the type the response is read into differ.
		 */
		@PUT("AccountSettings/{id}")
		Call<BaseResponse> updateReportForUser(@Path("id") Long userId, @Body ReportUpdate update);

		@PUT("AccountSettings/{id}")
		Call<AccountResponse> updateUserOsVersion(@Path("id") Long userId, @Body UserOsUpdate update);

		@PUT("AccountSettings/{id}")
		Call<AccountResponse> updateUser(@Path("id") Long userId, @Body UserUpdate user);

		@GET("AccountSettings/{id}")
		Call<AccountResponse> readUser(@Path("id") Long userId);

		@POST("auth/register")
		Call<LoginResponse> createUser(@Body UserCreate userCreate);


		@GET("Rit?Eind_Afstand__sort=DESC&__limit=1")
		Call<ArrayList<RideResponse>> getMileageForUserCar(@Query("GebruikerID") Long userId, @Query("AutoID") Long carId);

		@GET("Rit?__limit=100&Date__sort=DESC")
		Call<ArrayList<RideResponse>> getRidesForMileage(@Query("GebruikerID") Long userId);

		@GET("rit?__limit=0&__limitPerAuto=75")
		Call<ArrayList<RideResponse>> getRidesForUser(@Query("GebruikerID") Long userId);

		@DELETE("rit/{ride}")
		Call<BaseResponse> deleteRide(@Path("ride") Long rideId);

		@PUT("rit/{id}")
		Call<RideResponse> updateRide(@Path("id") Long rideId, @Body RideUpdate update);

		@POST("rit")
		Call<RideResponse> createRide(@Body RideCreate rideCreate);

		/**
		 * Declares the same request as createRide; each other method whose name ends in Sync
		 * likewise matches the method without that suffix.
		 */
		@POST("rit")
		Call<RideResponse> createRideSync(@Body RideCreate rideCreate);

		/**
		 * Gson reads the JSON object's keys into Integer map keys, one entry per key the server
		 * returns.
		 */
		@GET("custom/jaarrapport/{year}")
		Call<Map<Integer, MonthReportResponse>> getReports(@Path("year") Integer year);


		@GET("VasteRit")
		Call<ArrayList<SavedRideResponse>> getSavedRides(@Query("GebruikerID") Long userId);

		@PUT("VasteRit/{ride}")
		Call<SavedRideResponse> updateSavedRide(@Path("ride") Long savedRideId, @Body SavedRideUpdate update);

		@PUT("VasteRit/{ride}")
		Call<SavedRideResponse> updateSavedRideSync(@Path("ride") Long savedRideId, @Body SavedRideUpdate update);

		@DELETE("VasteRit/{ride}")
		Call<BaseResponse> deleteSavedRide(@Path("ride") Long savedRideId);

		@DELETE("VasteRit/{ride}")
		Call<BaseResponse> deleteSavedRideSync(@Path("ride") Long savedRideId);

		@POST("VasteRit")
		Call<SavedRideResponse> createSavedRide(@Body SavedRideCreate create);

		@POST("VasteRit")
		Call<SavedRideResponse> createSavedRideSync(@Body SavedRideCreate create);


		@GET("ExtraInfo")
		Call<ArrayList<SavedInfoResponse>> getSavedInfo(@Query("GebruikerID") Long userId);

		@PUT("ExtraInfo/{info}")
		Call<SavedInfoResponse> updateSavedInfo(@Path("info") Long infoId, @Body SavedInfoUpdate update);

		@PUT("ExtraInfo/{info}")
		Call<SavedInfoResponse> updateSavedInfoSync(@Path("info") Long infoId, @Body SavedInfoUpdate update);

		@DELETE("ExtraInfo/{info}")
		Call<BaseResponse> deleteSavedInfo(@Path("info") Long infoId);

		@DELETE("ExtraInfo/{info}")
		Call<BaseResponse> deleteSavedInfoSync(@Path("info") Long infoId);

		@POST("ExtraInfo")
		Call<SavedInfoResponse> createSavedInfo(@Body SavedInfoCreate create);

		@POST("ExtraInfo")
		Call<SavedInfoResponse> createSavedInfoSync(@Body SavedInfoCreate create);


		@GET("auto")
		Call<ArrayList<CarResponse>> getCarsForUser(@Query("GebruikerID") Long userId);

		@PUT("auto/{car}")
		Call<CarResponse> updateCar(@Path("car") Long carId, @Body CarUpdate update);

		@DELETE("auto/{car}")
		Call<BaseResponse> deleteCar(@Path("car") Long carId);

		@POST("auto")
		Call<CarResponse> createCarForUser(@Body CarCreate create);


		@GET("Contact")
		Call<ArrayList<ContactResponse>> getAllContacts(@Query("GebruikerID") Long userId);

		@GET("Contact/{id}")
		Call<ContactResponse> getContact(@Path("id") Long contactId);

		@PUT("Contact/{id}")
		Call<ContactResponse> updateContact(@Path("id") Long contactId, @Body ContactUpdate update);

		@DELETE("Contact/{id}")
		Call<BaseResponse> deleteContact(@Path("id") Long contactId);

		@POST("Contact")
		Call<ContactResponse> createContact(@Body ContactCreate create);


		@GET("Locatie")
		Call<ArrayList<LocationResponse>> getAllLocations(@Query("GebruikerID") Long userId);

		@GET("Locatie/{id}")
		Call<LocationResponse> getLocation(@Path("id") Long locationId);

		@PUT("Locatie/{id}")
		Call<LocationResponse> updateLocation(@Path("id") Long locationId, @Body LocationUpdate update);

		@DELETE("Locatie/{id}")
		Call<BaseResponse> deleteLocation(@Path("id") Long locationId);

		@POST("Locatie")
		Call<LocationResponse> createLocation(@Body LocationCreate create);

	}

	public enum Synced {
		NEW, NO_CHANGES, ALTERED, DELETED, SYNCING
	}

	private TortatiaAPI() {

		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
		// BASIC logs the request and response lines, not headers or bodies.
		interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.addInterceptor(chain -> {
					Request original = chain.request();

					Request.Builder requestBuilder = original.newBuilder();

					// The token header is only added once a token is set; until then requests are
					// sent without it.
					if (mToken != null) {
						requestBuilder.addHeader("X-Silverstripe-Apitoken", mToken);
					}

					// Locale.US keeps the %d values in ASCII digits; the two app values are fixed,
					// while the Android release and SDK level come from the device.
					requestBuilder.addHeader("User-Agent", String.format(Locale.US, "Tortatia/%s (VersionCode %d; Android %s; SDK %d)", "1.3.4", 54, Build.VERSION.RELEASE, Build.VERSION.SDK_INT));

					Request request = requestBuilder.build();
					return chain.proceed(request);
				})
				.addInterceptor(interceptor);

		// older Android versions need TLS 1.2 enabled explicitly
		builder = enableTls12(builder);

		// Each of the three timeouts is 20 seconds, applied to whichever builder enableTls12
		// returned.
		OkHttpClient okHttpClient = builder
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(20, TimeUnit.SECONDS)
				.build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("tortatia.api.url", "https://www.api-host.example/api/"))
				.client(okHttpClient)
				.addConverterFactory(GsonConverterFactory.create())
				.build();

		// Generated once per instance, so every caller of getService shares this one Service.
		mService = retrofit.create(Service.class);
	}

	/**
	 * Returns the builder it was given, changed only on API levels below LOLLIPOP_MR1 and only
	 * when every step of the certificate setup succeeds.
	 */
	private static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				Certificate ca;
				CertificateFactory caf = CertificateFactory.getInstance("X.509");
				// try-with-resources closes the asset stream even if reading the certificate
				// fails.
				try (InputStream caInput = TortatiaApplication.getAppContext().getResources().getAssets().open("cert/SectigoRSADomainValidationSecureServerCA.crt")) {
					ca = caf.generateCertificate(caInput);
					System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
				}

				String keyStoreType = KeyStore.getDefaultType();
				KeyStore keyStore = KeyStore.getInstance(keyStoreType);
				// Loading with a null stream creates an empty key store; setCertificateEntry
				// throws on a store that was never loaded.
				keyStore.load(null, null);
				keyStore.setCertificateEntry("ca", ca);

				String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
				TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
				// The factory's trust managers trust the certificates in this key store, which
				// holds only the one CA entry.
				tmf.init(keyStore);

				SSLContext sslContext = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName());
				// Null key managers and random source select the platform defaults; the trust
				// managers come from the key store above.
				sslContext.init(null, tmf.getTrustManagers(), null);

				X509TrustManager trustManager = null;
				// The loop keeps the last X509TrustManager found; OkHttp needs one beside the
				// socket factory, so MyTrustManager fills in when none is found.
				for (TrustManager manager : tmf.getTrustManagers())
					if (manager instanceof X509TrustManager) trustManager = (X509TrustManager) manager;
				if (trustManager == null) {
					trustManager = new MyTrustManager();
				}

				client.sslSocketFactory(new Tls12SocketFactory(sslContext.getSocketFactory()), trustManager);
			} catch (Exception e) {
				// Any exception leaves the builder without the custom socket factory, so the
				// client keeps the platform's default TLS setup.
				e.printStackTrace();
			}
		}

		return client;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards, so the
	 * token and the service are shared app-wide.
	 */
	public static TortatiaAPI getInstance() {
		if (sThis == null) {
			sThis = new TortatiaAPI();
		}
		return sThis;
	}

	public static String formatDate(Date date) {
		// A new formatter is made on each call because SimpleDateFormat keeps mutable state. The
		// server's dates have ASCII digits, whatever the device's language.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return dateFormat.format(date);
	}

	/**
	 * Uses the same pattern as formatDate; text that does not match yields null after the stack
	 * trace is printed, so callers must check for null.
	 */
	public static Date parseDate(String dateString) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		try {
			return dateFormat.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Service getService() {
		return mService;
	}

	/**
	 * Takes effect on the next request the interceptor handles, including Calls created earlier
	 * but not yet run; passing null removes the header again.
	 */
	public void setAuthToken(String authToken) {
		mToken = authToken;
	}
}
