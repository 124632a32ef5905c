// Stands in for the AndBase library: callbacks of an AbHttpUtil request, run on the main thread.
package com.ab.http;

public abstract class AbStringHttpResponseListener {

	public void onStart() {
	}

	public abstract void onSuccess(int statusCode, String content);

	public void onFailure(int statusCode, String content, Throwable error) {
	}

	public void onFinish() {
	}
}
