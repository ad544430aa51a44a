/*
 * Carries download progress (a progress int, current and total file sizes as floats, and a job id)
 * in a form Android can send between components inside a Parcel.
 */
package net.pelvoza.enterprisedevicekiosklockdown.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Download implements Parcelable {
	/**
	 * Android uses this static CREATOR to rebuild instances from a Parcel and to allocate typed
	 * arrays. Parcelable classes must expose it under exactly this name.
	 */
	public static final Creator<Download> CREATOR = new Creator<Download>() {

		@Override
		public Download createFromParcel(Parcel source) {
			return new Download(source);
		}

		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}
	};
	private int progress;
	private float currentFileSize;
	private float totalFileSize;
	private String jobId;

	public Download() {

	}

	private Download(Parcel parcel) {

		// Reads int, float, float, String in the same order writeToParcel writes them. A new field
		// must be added at the same position in both places.
		progress = parcel.readInt();
		currentFileSize = parcel.readFloat();
		totalFileSize = parcel.readFloat();
		jobId = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getCurrentFileSize() {
		return currentFileSize;
	}

	public String getJobId() {
		return jobId;
	}

	public int getProgress() {
		return progress;
	}

	public float getTotalFileSize() {
		return totalFileSize;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(progress);
		dest.writeFloat(currentFileSize);
		dest.writeFloat(totalFileSize);
		dest.writeString(jobId);

	}

	public void setCurrentFileSize(float currentFileSize) {
		this.currentFileSize = currentFileSize;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setTotalFileSize(float totalFileSize) {
		this.totalFileSize = totalFileSize;
	}

}
