package com.google.firebase.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for Firebase Auth (not served). The accounts of each Firebase app are kept in the
 * device's preferences in place of Firebase's servers: creating an existing email fails, signing
 * in checks the password, and the signed-in account is the current user until sign-out.
 */
public class FirebaseAuth {
	/** uid to email of the accounts created or signed in, the project's sign-in records that the club server stand-in reads. */
	public static final Map<String, String> emails = new ConcurrentHashMap<>();
	private static final Map<String, FirebaseAuth> instances = new HashMap<>();
	private final SharedPreferences accounts;

	private FirebaseAuth(FirebaseApp app) {
		accounts = app.getApplicationContext().getSharedPreferences("firebase_auth_" + app.getName(), Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
		FirebaseAuth auth = instances.get(app.getName());
		if (auth == null) {
			auth = new FirebaseAuth(app);
			instances.put(app.getName(), auth);
		}
		return auth;
	}

	private static String hash(String password) {
		try {
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Any email string is accepted here, whereas Firebase rejects a badly formatted one.
	 */
	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		if (accounts.contains("account:" + email)) {
			// Failures are plain Exceptions here, whereas Firebase gives FirebaseAuthException
			// subclasses, so instanceof checks on those never match.
			return Tasks.forException(new Exception("The email address is already in use by another account."));
		}
		if (password.length() < 6) {
			return Tasks.forException(new Exception("The given password is invalid."));
		}
		String uid = UUID.randomUUID().toString().replace("-", "");
		accounts.edit().putString("account:" + email, uid + ":" + hash(password)).putString("current", uid).commit();
		emails.put(uid, email);
		return Tasks.forResult(new AuthResult(new FirebaseUser(uid)));
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		String account = accounts.getString("account:" + email, null);
		if (account == null) {
			return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
		}
		String[] parts = account.split(":");
		if (!parts[1].equals(hash(password))) {
			return Tasks.forException(new Exception("The password is invalid."));
		}
		accounts.edit().putString("current", parts[0]).commit();
		emails.put(parts[0], email);
		return Tasks.forResult(new AuthResult(new FirebaseUser(parts[0])));
	}

	public void signOut() {
		accounts.edit().remove("current").commit();
	}

	public FirebaseUser getCurrentUser() {
		String uid = accounts.getString("current", null);
		return uid == null ? null : new FirebaseUser(uid);
	}
}
