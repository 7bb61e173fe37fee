// The API replacement's credit paths: user/AddCreditsAndroid credits a receipt of the billing stand-in (signed with the
// secret both share) once, by its product, and answers the new balance, which user/getProfile then returns.
package com.renrilio.server;

import com.android.vending.billing.InAppBillingService;
import com.renrilio.server.ApiServer.ApiError;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class CreditPaths {
	static void register(ApiServer server) {
		Set<String> credited = new HashSet<String>();
		server.path("user/AddCreditsAndroid", request -> {
			ApiServer.Account account = request.account();
			String receipt = request.get("receipt_data");
			if (!signature(receipt).equals(request.get("signature")))
				throw new ApiError(400, "Wrong signature");
			JSONObject purchase = new JSONObject(receipt);
			String product = purchase.getString("productId");
			int amount = product.endsWith("_350") ? 350 : product.endsWith("_150") ? 150 : product.endsWith("_65") ? 65 : 0;
			if (amount == 0)
				throw new ApiError(400, "Unknown product");
			if (credited.add(purchase.getString("purchaseToken")))
				account.credits += amount;
			return new JSONObject().put("credits", account.credits);
		});
	}

	private static String signature(String receipt) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(InAppBillingService.SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getEncoder().encodeToString(mac.doFinal(receipt.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
