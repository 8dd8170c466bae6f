/*
 * Runs one POST off the main thread through HttpRequester.postRequestSync and keeps the response
 * text. HttpRequester.postRequest starts the task with the URL and request body, polls isFinished,
 * and then reads getResult.
 */
package com.lorroza.ims;

import android.os.AsyncTask;

// Thread 목적으로 Activity 상에서 동작시키는 경우, 사용.
class HttpAsyncTask extends AsyncTask<String, Integer, String> {

	private String result = null;

	/**
	 * Volatile so that the thread polling isFinished sees the worker thread's write without extra
	 * locking.
	 */
	private volatile boolean finished = false;

	@SuppressWarnings("WeakerAccess")
	public HttpAsyncTask(){
	}

	public void updateProgress(Integer ...values){
	}

	public String getResult() {
		return result;
	}

	@Override
	public String doInBackground(String... strings) {

		return requestInBackground(strings);

	}

	@Override
	public void onPostExecute(String result) {
		this.setResult(result);

	}


	@Override
	public void onProgressUpdate(Integer ...values){
		updateProgress(values);
	}


	public boolean isFinished() {
		return this.finished;
	}


	public String requestInBackground(String ...params) {

		this.result = HttpRequester.postRequestSync(params[0], params[1]);
		this.finished = true;

		return this.result;

	}

	public void setResult(String result) {
		this.result = result;
		this.finished = true;
	}

}
