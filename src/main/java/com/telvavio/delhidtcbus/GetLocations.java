/*
 * Fetches live locations for one bus on a background thread and hands them to the UserReported
 * fragment. onPreExecute replaces any open progress dialog on the fragment. doInBackground posts a
 * JSON request built from the first BusLocationRequest and parses the reply into BusLocations.
 * onPostExecute passes that result, which is null on any failure, to createMarkers and then
 * dismisses the dialog, so the fragment's progressDialog field is the state these steps share.
 */
package com.telvavio.delhidtcbus;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetLocations extends AsyncTask<BusLocationRequest, Integer, BusLocations>{
	private UserReported fragmentObject;
	public GetLocations(UserReported fragment) {
		fragmentObject = fragment;
	}

	@Override
	protected void onPreExecute() {
		if (fragmentObject.progressDialog != null) {
			fragmentObject.progressDialog.dismiss();
		}
		fragmentObject.progressDialog = ProgressDialog.show(fragmentObject.getActivity(), "", "Loading...");
		super.onPreExecute();	
	}

	@Override
	protected BusLocations doInBackground(BusLocationRequest... busLocReqList) {
		// Only the first request is used; any further arguments are ignored.
		BusLocationRequest busLocReq = busLocReqList[0];
		HttpClient httpclient = new DefaultHttpClient();
		BusLocations locations = null;
		try {

			// The endpoint can be replaced through the busloc.address system property.
			String address = System.getProperty("busloc.address", "http://bus-tracker.example/api/buses/busloc");
			HttpPost postRequest = new HttpPost(address);

			// The same millisecond value feeds both the hash and the locationReportDate field, so
			// the two always match within one request.
			long time= System.currentTimeMillis();
			Timestamp timestamp = new Timestamp(time);
			
			// short hashed string
			String keyCheck =  timestamp.getTime()+ "SECRET_KEY_PLACEHOLDER";
			// MD5 of the timestamp digits followed by a fixed suffix, hex-encoded from 16 bytes
			// into 32 lowercase characters.
			String md5 = new String(Hex.encodeHex(DigestUtils.md5(keyCheck)));
			
			// make JSON from request data
			String jsonrequest = "{\"busNumber\":\"" +busLocReq.getBusNumber()
					+ "\",\"busId\":" + busLocReq.getBusId()
					+ ",\"locationReportDate\":" + timestamp.getTime() 
					+ ",\"secretKey\":\"" + md5 +"\",\"destination\":\"" +busLocReq.getDestination()+"\"}";
			StringEntity input = new StringEntity(jsonrequest);
			input.setContentType("application/json");
			postRequest.setEntity(input);
			// execute the request
			HttpResponse response = httpclient.execute(postRequest);

			// Any status other than 200 becomes an IOException, so it lands in the same handler as
			// network failures and locations stays null.
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException("Failed : HTTP error code : "
						+ response.getStatusLine().getStatusCode());
			}

			InputStreamReader instream = new InputStreamReader(response.getEntity().getContent());	
			Gson gson = new GsonBuilder().create();
			locations = gson.fromJson(instream,BusLocations.class);

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shuts the connection manager down on every path, including after exceptions.
			httpclient.getConnectionManager().shutdown();
		}
		return locations;

	}

	@Override
	protected void onPostExecute(BusLocations result) {
		// createMarkers runs before the dialog is dismissed and receives null when the request
		// failed.
		fragmentObject.createMarkers(result);
		if (fragmentObject.progressDialog != null) {
			fragmentObject.progressDialog.dismiss();
			fragmentObject.progressDialog = null;
		}


		super.onPostExecute(result);
	}
}
