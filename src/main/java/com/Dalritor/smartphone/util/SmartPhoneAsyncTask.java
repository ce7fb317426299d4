package com.Dalritor.smartphone.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.Dalritor.smartphone.R;
import com.Dalritor.smartphone.exception.ResponseException;
import com.gt.common.http.ConnectionException;
import com.gt.common.http.InvalidNetworkException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Background task of the app. doInBackground runs on a worker thread and may throw; every other
 * hook runs on the main thread. An exception thrown or returned by doInBackground goes to
 * handleException, which returns false once it has dealt with it and true to have the default
 * message shown; any other result goes to doOnSuccess. onFinishHandle follows either.
 */
public abstract class SmartPhoneAsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler handler = new Handler(Looper.getMainLooper());
	protected Context context;
	private boolean showProgress;
	private boolean cancelable;
	private String message;
	private ProgressDialog progressDialog;
	private volatile boolean cancelled = false;
	private volatile boolean finished = false;
	private FutureTask<Object> future;

	public SmartPhoneAsyncTask(Context context, boolean showProgress) {
		this(context, showProgress, false);
	}

	public SmartPhoneAsyncTask(Context context, boolean showProgress, boolean cancelable) {
		this(context, showProgress, cancelable, null);
	}

	public SmartPhoneAsyncTask(Context context, boolean showProgress, boolean cancelable, String message) {
		this.context = context;
		this.showProgress = showProgress;
		this.cancelable = cancelable;
		this.message = message;
	}

	protected Result doInBackground(Params param) throws Exception {
		return null;
	}

	protected Result doInBackground(Params... params) throws Exception {
		return doInBackground(params == null || params.length == 0 ? null : params[0]);
	}

	protected void doOnSuccess(Result result) {
	}

	/**
	 * Returns true to have the exception reported: a camera error code through getErrorCode, a
	 * connection failure with the connection alert.
	 */
	protected boolean handleException(Exception e) {
		return true;
	}

	/**
	 * Shows the message for the camera error codes that have one.
	 */
	protected void getErrorCode(String errorCode) {
		int message = 0;
		if ("-1".equals(errorCode)) {
			message = R.string.ID_IncorrectPassword;
		} else if ("-5".equals(errorCode) || "-6".equals(errorCode)) {
			message = R.string.ID_MemoryFull;
		} else if ("-7".equals(errorCode)) {
			message = R.string.ID_LowBattery;
		} else if ("-8".equals(errorCode)) {
			message = R.string.ID_NoSDCard;
		} else if ("-9".equals(errorCode)) {
			message = R.string.ID_CameraOccupied;
		} else if ("-10".equals(errorCode)) {
			message = R.string.ID_InRecording;
		} else if ("-13".equals(errorCode)) {
			message = R.string.ID_NotEnoughStorage;
		} else if ("-15".equals(errorCode)) {
			message = R.string.ID_CameraInEmergency;
		}
		if (message != 0) {
			ItemUtil.showAlert(context, context.getString(message), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}
	}

	protected void onFinishHandle() {
	}

	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		dismissProgress();
		if (result instanceof Exception) {
			Exception e = (Exception) result;
			if (handleException(e)) {
				if (e instanceof ResponseException) {
					getErrorCode(((ResponseException) e).getErrorResponse().getErrorCode());
				} else if (e instanceof ConnectionException || e instanceof InvalidNetworkException) {
					ItemUtil.showConnectionAlert(context, context.getString(R.string.ID_ConnectCameraFail), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				}
			}
		} else {
			doOnSuccess((Result) result);
		}
		onFinishHandle();
	}

	protected void onCancelled() {
		dismissProgress();
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected final void publishProgress(final Progress... values) {
		if (!cancelled) {
			handler.post(new Runnable() {
				public void run() {
					onProgressUpdate(values);
				}
			});
		}
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (finished) {
			return false;
		}
		cancelled = true;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Stops a task that loops in doInBackground; a one-shot task ignores it.
	 */
	public void quit() {
	}

	public final SmartPhoneAsyncTask<Params, Progress, Result> execute(final Params... params) {
		if (cancelled) {
			handler.post(new Runnable() {
				public void run() {
					onCancelled();
				}
			});
			return this;
		}
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(message != null ? message : context.getString(R.string.ID_Loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			progressDialog.show();
		}
		future = new FutureTask<Object>(new Callable<Object>() {
			public Object call() {
				try {
					return doInBackground(params);
				} catch (Exception e) {
					return e;
				}
			}
		}) {
			@Override
			protected void done() {
				Object result = null;
				try {
					if (!isCancelled()) {
						result = get();
					}
				} catch (Exception e) {
					result = e;
				}
				final Object done = result;
				handler.post(new Runnable() {
					public void run() {
						finished = true;
						if (cancelled) {
							onCancelled();
						} else {
							onPostExecute(done);
						}
					}
				});
			}
		};
		EXECUTOR.execute(future);
		return this;
	}

	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
