// Stand-in for the outside picture-selector library's result (com.wildma.pictureselector): the
// Uri of the picked picture.
package com.wildma.pictureselector;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PictureBean implements Parcelable {

	private Uri uri;

	public PictureBean() {
	}

	public PictureBean(Uri uri) {
		this.uri = uri;
	}

	protected PictureBean(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
	}

	public Uri getUri() {
		return uri;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<PictureBean> CREATOR = new Creator<PictureBean>() {
		@Override
		public PictureBean createFromParcel(Parcel in) {
			return new PictureBean(in);
		}

		@Override
		public PictureBean[] newArray(int size) {
			return new PictureBean[size];
		}
	};
}
