/*
 * Offers a camera or gallery source for a head image and passes the result to the hosting
 * activity. Each option sets canceled to false and starts an activity for a result with its own
 * request code. onActivityResult takes the returned Uri, or for the camera a bitmap from the
 * extras when no Uri comes back, reports reqId, canceled, bitmap, imageUri and data, then
 * dismisses. onDismiss does nothing beyond the base class, so the listener hears only from
 * onActivityResult.
 */
package com.elrelio.chaokuai.chaokuai;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class DialogChooserHeadImage extends SherlockDialogFragment {
	/**
	 * The two request codes tell the sources apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

	private View uploadFromCamera;
	private View uploadFromGallery;

	private int reqId;
	/**
	 * Set true by newInstance and set false as soon as either source is picked, before any result
	 * arrives.
	 */
	private boolean canceled;
	private Object data;
	private Bitmap bitmap;
	private Uri imageUri;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	public static DialogChooserHeadImage newInstance(int reqId, Object data) {

		DialogChooserHeadImage da = new DialogChooserHeadImage();
		da.reqId = reqId;
		da.data = data;
		da.canceled = true;

		return da;
	}

	public interface OnDialogChooserHeadImageDismissedListener {
		public void onDialogChooserHeadImageDismissed(int reqId,
				boolean canceled, Bitmap bitmap, Uri imageUri, Object data);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.dialog_chooser_head_image,
				container);
		uploadFromCamera = view.findViewById(R.id.uploadFromCamera);
		uploadFromGallery = view.findViewById(R.id.uploadFromGallery);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawableResource(
				R.drawable.transparent);

		handleEvents();

		return view;
	}

	private void handleEvents() {
		uploadFromCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canceled = false;
				getImageFromCamera();
			}
		});

		uploadFromGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				canceled = false;
				getImageFromAlbum();
			}
		});
	}

	/**
	 * 从相册获取图片
	 */
	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Started from the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	/**
	 * 从照相机获取图片
	 */
	protected void getImageFromCamera() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		// No output location is passed, which is why the camera result may carry only a bitmap in
		// its extras.
		startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A canceled or empty result returns early without reporting or dismissing, so the dialog
		// stays up for another try.
		if (resultCode == Activity.RESULT_CANCELED || data == null) {
			return;
		}

		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			imageUri = data.getData();// 获取相册返回的数据
		} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
			imageUri = data.getData();
			// 没有返回Uri时，相机返回的bitmap包在data的extras中
			if (imageUri == null) {
				bitmap = (Bitmap) data.getExtras().get("data");
			}
		}

		// The cast throws ClassCastException if the hosting activity does not implement the
		// listener.
		OnDialogChooserHeadImageDismissedListener activity = (OnDialogChooserHeadImageDismissedListener) getActivity();
		// this.data is the caller's object; the parameter named data is the returned intent.
		activity.onDialogChooserHeadImageDismissed(reqId, canceled, bitmap,
				imageUri, this.data);
		this.dismiss();
	}
}
