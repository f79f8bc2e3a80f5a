/*
 * Stand-in for ExFilePicker 1.x's ExFilePickerParcelObject: the picker's answer, the folder
 * (ending with a separator) and the names chosen in it.
 */
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ExFilePickerParcelObject implements Parcelable {

	public String path;
	public List<String> names;
	public int count;

	public ExFilePickerParcelObject(String path, List<String> names, int count) {
		this.path = path;
		this.names = names;
		this.count = count;
	}

	private ExFilePickerParcelObject(Parcel in) {
		path = in.readString();
		names = new ArrayList<String>();
		in.readStringList(names);
		count = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(path);
		dest.writeStringList(names);
		dest.writeInt(count);
	}

	public static final Parcelable.Creator<ExFilePickerParcelObject> CREATOR =
			new Parcelable.Creator<ExFilePickerParcelObject>() {
				@Override
				public ExFilePickerParcelObject createFromParcel(Parcel in) {
					return new ExFilePickerParcelObject(in);
				}

				@Override
				public ExFilePickerParcelObject[] newArray(int size) {
					return new ExFilePickerParcelObject[size];
				}
			};
}
