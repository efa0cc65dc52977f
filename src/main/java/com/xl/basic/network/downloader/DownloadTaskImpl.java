/*
 * Implements DownloadTask as a state machine over mStatusCode, running each attempt on
 * XLThreadPool and handing the transfer to HttpFileDownloader. start and restart mark the task
 * pending and schedule startDownload. downloadImpl first checks for a matching local file;
 * otherwise it builds a downloader whose callbacks update the sizes, the status and the listeners.
 * A failure is rescheduled up to mMaxTryCount times before the task is marked failed. stop cancels
 * the downloader and pauses the task, and deleteDownload removes both the saved file and the
 * temporary file.
 */
package com.xl.basic.network.downloader;

import android.text.TextUtils;

import com.xl.basic.coreutils.concurrent.XLThreadPool;
import com.xl.basic.coreutils.crypto.HashUtils;
import com.xl.basic.coreutils.io.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class DownloadTaskImpl extends DownloadTask {

	private static final String TAG = DownloadTask.class.getSimpleName();

	private String mUrl;
	private String mFileMd5;

	// pending - running/paused/failed - completed
	private static final int STATUS_CODE_PENDING = 1;
	private static final int STATUS_CODE_RUNNING = 2;
	private static final int STATUS_CODE_PAUSED = 4;
	private static final int STATUS_CODE_SUCCESSFUL = 8;
	private static final int STATUS_CODE_FAILED = 16;
	private static final int STATUS_CODE_DELETED = 32;

	/**
	 * 0 means never started. start() accepts 0 as well as paused and failed, while neither start
	 * nor restart accepts the deleted state.
	 */
	private int mStatusCode = 0;

	private HttpFileDownloader mFileDownloader;
	private File mDownloadDir;
	private long mDownloadedSize;
	private long mTotalSize;

	private ArrayList<Listener> mListeners = new ArrayList<Listener>();
	private DownloadReport mDownloadReport;

	private int mTryCount = 0;
	/**
	 * Three retries mean one start makes at most four download attempts.
	 */
	private final int mMaxTryCount = 3;

	private String mLocalFileName;
	private DownloadFileStrategy mDownloadFileStrategy;
	private boolean mWithProgress = false;

	private long mCreateTime;

	public DownloadTaskImpl(String url, File downloadDir, String fileMd5) {
		mCreateTime = System.currentTimeMillis();
		mUrl = url;
		mDownloadDir = downloadDir;
		mFileMd5 = fileMd5;
	}

	public void setDownloadReport(DownloadReport downloadReport) {
		mDownloadReport = downloadReport;
	}

	public boolean isWithProgress() {
		return mWithProgress;
	}

	public void setWithProgress(boolean withProgress) {
		mWithProgress = withProgress;
	}

	public long getCreateTime() {
		return mCreateTime;
	}

	public long getDownloadedSize() {
		return mDownloadedSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	/**
	 * Returns 0 when no downloader exists, such as before the first attempt or after stop or
	 * delete has cleared it.
	 */
	public long getDownloadSpeed() {
		if (mFileDownloader != null && mFileDownloader.getSpeedCounter() != null) {
			return mFileDownloader.getSpeedCounter().getSpeed();
		}
		return 0L;
	}

	@Override
	public boolean isStarted() {
		return getStatusCode() == STATUS_CODE_RUNNING;
	}

	@Override
	public boolean isCompleted() {
		return getStatusCode() == STATUS_CODE_SUCCESSFUL;
	}

	@Override
	public boolean isStopped() {
		// Pending, running, completed and deleted tasks do not count as stopped.
		return getStatusCode() == STATUS_CODE_PAUSED || getStatusCode() == STATUS_CODE_FAILED;
	}

	@Override
	public void start() {
		if (getStatusCode() == STATUS_CODE_PAUSED
				|| getStatusCode() == STATUS_CODE_FAILED
				|| getStatusCode() == 0) {
			setStatusCode(STATUS_CODE_PENDING);
			notifyChange();
			schedule();
		}
	}

	@Override
	public void stop() {
		// A pending task can also be stopped: stopDownload marks it paused, and the queued
		// startDownload then returns early without downloading.
		if (getStatusCode() == STATUS_CODE_PENDING
				|| getStatusCode() == STATUS_CODE_RUNNING) {
			stopDownload();
		}
	}

	@Override
	public void restart() {
		if (getStatusCode() == STATUS_CODE_PAUSED
				|| getStatusCode() == STATUS_CODE_FAILED
				|| getStatusCode() == STATUS_CODE_SUCCESSFUL) {
			setStatusCode(STATUS_CODE_PENDING);
			// The downloaded size and retry count are reset so the new run starts from zero.
			// mTotalSize keeps its old value until the first progress or success report replaces
			// it.
			mDownloadedSize = 0;
			mTryCount = 0;
			schedule();
			notifyChange();
		}
	}

	@Override
	public void addListener(Listener listener) {
		if (listener != null) {
			mListeners.add(listener);
		}
	}

	@Override
	public void removeListener(Listener listener) {
		if (listener != null) {
			mListeners.remove(listener);
		}
	}

	private void notifyDownloadCompleteListeners() {
		// Listeners run on the thread that finishes the download, usually a pool thread and not
		// the UI thread. The loop runs over a copy, so adding or removing a listener during it
		// takes effect on the next notification.
		for (Listener listener : new ArrayList<Listener>(mListeners)) {
			listener.onCompleted(this);
		}
	}

	private void notifyDownloadStoppedListeners() {
		for (Listener listener : new ArrayList<Listener>(mListeners)) {
			listener.onStopped(this);
		}
	}

	/**
	 * Empty hooks called on each status change and progress report; subclasses override them to
	 * publish state.
	 */
	protected void notifyChange() {
	}

	protected void notifyProgressChange() {
	}

	@Override
	public String getLocalFileName() {
		return mLocalFileName;
	}

	@Override
	public String getUrl() {
		return mUrl;
	}

	@Override
	public void setDownloadFileStrategy(DownloadFileStrategy downloadFileStrategy) {
		mDownloadFileStrategy = downloadFileStrategy;
	}

	public interface DownloadReport {

		void onDownloadStart();

		void onDownloadFail(String msg);

		void onDownloadTerminate();

		void onDownloadSuccess();
	}

	int getStatusCode() {
		return mStatusCode;
	}

	void setStatusCode(int statusCode) {
		mStatusCode = statusCode;
	}

	private void schedule() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				startDownload();
			}};
		XLThreadPool.execute(runnable);
	}

	void startDownload() {
		// A stop between schedule and this run leaves the task paused, so this attempt is dropped;
		// retries also enter here.
		if (getStatusCode() == STATUS_CODE_PAUSED) {
			return;
		}
		setStatusCode(STATUS_CODE_RUNNING);
		notifyChange();
		downloadImpl();
	}

	void stopDownload() {
		setStatusCode(STATUS_CODE_PAUSED);
		notifyChange();
		if (mFileDownloader != null) {
			mFileDownloader.cancel();
			mFileDownloader = null;
		}
	}

	/**
	 * Cancels any running transfer, then deletes the finished file and the temporary file derived
	 * from the download directory and URL. Neither start nor restart accepts the deleted status
	 * that follows.
	 */
	void deleteDownload() {
		if (mFileDownloader != null) {
			mFileDownloader.cancel();
			mFileDownloader = null;
		}

		String localFileName = mLocalFileName;
		if (!TextUtils.isEmpty(localFileName)) {
			FileUtil.deleteFile(localFileName);
		}
		String url = mUrl;
		if (!TextUtils.isEmpty(url)) {
			FileUtil.deleteFile(HttpFileDownloader.getDownloadTmpFileForUrl(getDownloadDir(), url).getAbsolutePath());
		}

		setStatusCode(STATUS_CODE_DELETED);
	}

	private File getDownloadDir() {
		return mDownloadDir;
	}

	private void downloadImpl() {
		String downloadUrl = mUrl;
		String fileName = acquireFileName(downloadUrl);

		boolean isDownloadBefore = false;
		File localFile = new File(getDownloadDir(), fileName);

		// With an expected MD5, an existing file counts only if its hash matches
		// case-insensitively, and a mismatch leads to a new download. The strategy gets to decide
		// only when no MD5 was given.
		if (!TextUtils.isEmpty(mFileMd5) && localFile.exists()) {
			String md5 = HashUtils.md5(localFile);
			if (mFileMd5.equalsIgnoreCase(md5)) {
				isDownloadBefore = true;
			}
		} else {
			DownloadFileStrategy strategy = mDownloadFileStrategy;
			if (strategy != null && localFile.exists()) {
				isDownloadBefore = strategy.onCheckExistFile(downloadUrl, localFile);
			}
		}

		// A file already in place completes the task at once, with both sizes set to its length
		// and no DownloadReport call.
		if (isDownloadBefore) {
			mTotalSize = localFile.length();
			mDownloadedSize = mTotalSize;
			mLocalFileName = localFile.getAbsolutePath();
			setStatusCode(STATUS_CODE_SUCCESSFUL);
			notifyChange();
			notifyDownloadCompleteListeners();
			return;
		}

		if (mDownloadReport != null) {
			mDownloadReport.onDownloadStart();
		}

		final HttpFileDownloader.DownloadListener downloadListener = new HttpFileDownloader.DownloadListener() {
			@Override
			public void onDownloadProgress(HttpFileDownloader downloader, long downloadedSize, long totalSize) {
				// A report of 0 or less keeps the count already recorded, so it does not erase
				// shown progress.
				if (downloadedSize > 0) {
					mDownloadedSize = downloadedSize;
				}
				mTotalSize = totalSize;
				notifyProgressChange();
			}

			@Override
			public void onDownloadSuccess(HttpFileDownloader downloader) {
				// Resetting here gives any later run the full retry budget.
				mTryCount = 0;
				mTotalSize = downloader.getDownloadTotalSize();
				mDownloadedSize = mTotalSize;

				File localFile = downloader.getDownloadSaveFile();
				if (localFile != null) {
					mLocalFileName = localFile.getAbsolutePath();
				}

				setStatusCode(STATUS_CODE_SUCCESSFUL);
				notifyChange();
				notifyDownloadCompleteListeners();
				if (mDownloadReport != null) {
					mDownloadReport.onDownloadSuccess();
				}
			}

			@Override
			public void onDownloadFail(HttpFileDownloader downloader, String errorMsg) {
				// Trace: the first three failures take mTryCount from 0 to 1, 1 to 2 and 2 to 3,
				// and each one reschedules startDownload. The fourth failure sees 3 and marks the
				// task failed. Retries notify no listeners.
				if (mTryCount < mMaxTryCount) {
					mTryCount++;
					schedule();
					return;
				}
				setStatusCode(STATUS_CODE_FAILED);
				notifyChange();
				notifyDownloadStoppedListeners();
				if (mDownloadReport != null) {
					mDownloadReport.onDownloadFail(errorMsg);
				}
			}

			@Override
			public void onDownloadTerminate(HttpFileDownloader downloader) {
				// A terminated transfer leaves the task paused, a state start() accepts, so it can
				// be started again.
				setStatusCode(STATUS_CODE_PAUSED);
				notifyChange();
				notifyDownloadStoppedListeners();
				if (mDownloadReport != null) {
					mDownloadReport.onDownloadTerminate();
				}
			}
		};

		mFileDownloader = new HttpFileDownloader.Builder(TAG)
				.setUrl(downloadUrl)
				.setDownloadDir(getDownloadDir())
				.setFileName(fileName)
				.setHandler(null)
				.setDownloadListener(downloadListener)
				.withProgress(isWithProgress())
				.create();

		mFileDownloader.execute();
	}

	/**
	 * The default name comes from the URL. A non-empty name from the strategy replaces it, while
	 * null or empty keeps the default.
	 */
	private String acquireFileName(String url) {
		String name = HttpFileDownloader.getFileNameForUrl(url);
		DownloadFileStrategy strategy = mDownloadFileStrategy;
		if (strategy != null) {
			String nameWithStrategy = strategy.onAcquireFileName(url, name);
			if (!TextUtils.isEmpty(nameWithStrategy)) {
				name = nameWithStrategy;
			}
		}
		return name;
	}
}
