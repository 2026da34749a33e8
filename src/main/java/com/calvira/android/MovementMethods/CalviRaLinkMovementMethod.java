/*
 * Turns taps on URL spans in a TextView into in-app screens. When the finger lifts, the touch
 * point is mapped to a character offset and the link under it is found. A link whose scheme starts
 * with "hey" opens FeedActivity with user, post or tag extras, or WebViewActivity with the policy
 * or terms address from resources. Any tapped link consumes the event. Touches that miss a link go
 * to LinkMovementMethod, and both getInstance overloads hand out one static instance.
 */
package com.calvira.android.MovementMethods;

import android.content.Context;
import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calvira.android.FeedActivity;
import com.calvira.android.R;
import com.calvira.android.WebViewActivity;

public class CalviRaLinkMovementMethod extends LinkMovementMethod {

	/**
	 * Created once, eagerly, and shared by every TextView that uses this movement method.
	 */
	private static CalviRaLinkMovementMethod linkMovementMethod = new CalviRaLinkMovementMethod();

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();

		// Only the lift is handled here; down and move events go straight to the superclass.
		if (action == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates to layout coordinates by removing padding and adding
			// scroll; a touch at x=50 with left padding 10 and scroll 0 becomes layout x 40.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// With start equal to end, getSpans returns the spans covering that one offset; only
			// the first is used.
			URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

			if (link.length != 0) {
				String url = link[0].getURL();
				// The part before "://" is the protocol and the part after it is the name; a link
				// without "://" has an empty name.
				String[] urlParts = url.split("://", 2);
				String urlProtocol = urlParts[0];
				String urlName = urlParts.length > 1 ? urlParts[1] : "";

				if (urlProtocol.startsWith("hey")) {
					if (urlName.startsWith("user")) {
						Log.d("Link", url);
						String[] usernameArray = url.split("\\?");
						Intent intent = new Intent(widget.getContext(), FeedActivity.class);
						intent.putExtra("user", usernameArray[1]);
						// The widget's context need not be an Activity, and starting an activity
						// from a non-activity context requires this flag.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						widget.getContext().startActivity(intent);
					} else if (urlName.startsWith("post")) {
						Log.d("Link", url);
						String[] indexArray = url.split("\\?");
						Intent intent = new Intent(widget.getContext(), FeedActivity.class);
						String[] idArray = indexArray[1].split("&");
						intent.putExtra("post", idArray[0]);
						intent.putExtra("user", idArray[1]);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						widget.getContext().startActivity(intent);
					} else if (urlName.startsWith("tag")) {
						Intent intent = new Intent(widget.getContext(), FeedActivity.class);
						intent.putExtra("tag", url.split("\\?")[1]);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						widget.getContext().startActivity(intent);
					} else if (urlName.startsWith("policy")) {
						Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
						intent.putExtra("url", widget.getContext().getString(R.string.policy_url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						widget.getContext().startActivity(intent);
					} else if (urlName.startsWith("terms")) {
						Intent intent = new Intent(widget.getContext(), WebViewActivity.class);
						intent.putExtra("url", widget.getContext().getString(R.string.terms_url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						widget.getContext().startActivity(intent);
					}
				}
				// Any link hit returns here, including links whose scheme matches no branch, so
				// the superclass never receives this lift event.
				return true;
			}
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	public static MovementMethod getInstance() {
		return linkMovementMethod;
	}

	/**
	 * The same shared instance; links start their screens from the tapped view's context.
	 */
	public static MovementMethod getInstance(Context context) {
		return linkMovementMethod;
	}

}
