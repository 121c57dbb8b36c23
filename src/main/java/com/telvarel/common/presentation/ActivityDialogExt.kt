/*
 * Extension helpers that show Snackbar messages from activities and fragments, with success, error
 * and warning variants built from a string resource, shared color lookups and a private
 * text-centering step. Each builder creates the Snackbar and sets the text color. Error and
 * warning variants also tint the background and center the text. Some variants then add an OK
 * action and a dismiss callback before showing the bar. Fragment variants default to the
 * fragment's own view, activity variants to the window's root view.
 */
package com.telvarel.common.presentation

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.telvarel.R

/* SUCCESS */
fun AppCompatActivity.displaySuccess(
	rootView: View = window.decorView.rootView,
	messageId: Int,
	okButton: Boolean = false,
	onDismissCallback: () -> Unit
) {
	// Always uses the short duration, even when okButton adds an OK action.
	val snackbar = Snackbar.make(
		rootView,
		messageId,
		Snackbar.LENGTH_SHORT
	)
	snackbar.setTextColor(baseContext.getSnackbarTextColor())
	snackbar.addCallback(object : Snackbar.Callback() {
		override fun onDismissed(snackbar: Snackbar, event: Int) {
			// Dismissals reported as action events are filtered out, so the callback covers
			// timeouts, swipes and other non-action dismissals.
			if (event != DISMISS_EVENT_ACTION) {
				onDismissCallback()
			}
		}
	})

	if (okButton) {
		snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
	}

	snackbar.show()
}

fun Fragment.displaySuccess(
	rootView: View = requireView(),
	messageId: Int,
	okButton: Boolean = false,
	maxLines: Int = 2,
	onDismissCallback: () -> Unit
) {
	// With okButton the bar stays until it is dismissed; otherwise it times out after the short
	// duration.
	val snackbar = Snackbar.make(
		rootView,
		messageId,
		if (okButton) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
	)

	// Caps the message text at maxLines, 2 by default.
	snackbar.setTextMaxLines(maxLines)
	snackbar.setTextColor(requireContext().getSnackbarTextColor())
	snackbar.addCallback(object : Snackbar.Callback() {
		override fun onDismissed(snackbar: Snackbar, event: Int) {
			if (event != DISMISS_EVENT_ACTION) {
				onDismissCallback()
			}
		}
	})

	if (okButton) {
		snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
	}

	snackbar.show()
}

/* ERRORS */

fun AppCompatActivity.displayGenericError(
	rootView: View = window.decorView.rootView
) {
	displayError(rootView, R.string.common_error_generic)
}

fun AppCompatActivity.displayConnectionError(
	rootView: View = window.decorView.rootView
) {
	displayError(rootView, R.string.common_error_no_network)
}

fun AppCompatActivity.displayError(
	rootView: View = window.decorView.rootView, messageId: Int
) {
	val snackbar = Snackbar.make(
		rootView,
		messageId,
		Snackbar.LENGTH_SHORT
	)
	// Colors are resolved from the snackbar's own context, not the activity's base context.
	snackbar.setTextColor(snackbar.context.getSnackbarTextColor())
	snackbar.centerText()
	snackbar.setBackgroundTint(snackbar.context.getSnackbarFailureColor())
	snackbar.show()
}

/**
 * Resolves the color resource to a packed ARGB int, not a resource id, as its ColorInt mark
 * states.
 */
@ColorInt
fun Context.getSnackbarFailureColor(): Int {
	return ContextCompat.getColor(this, R.color.snackbar_failure)
}

@ColorInt
fun Context.getSnackbarWarningColor(): Int {
	return ContextCompat.getColor(this, R.color.snackbar_warning)
}

@ColorInt
fun Context.getSnackbarTextColor(): Int {
	return ContextCompat.getColor(this, R.color.snackbar_text_color)
}

fun Fragment.displayGenericError(
	rootView: View = requireView()
) {
	displayError(rootView, R.string.common_error_generic)
}

fun Fragment.displayConnectionError(
	rootView: View = requireView()
) {
	displayError(rootView, R.string.common_error_no_network)
}

/**
 * The requireView() default throws if the fragment has no view yet, so callers before view
 * creation must pass rootView.
 */
fun Fragment.displayError(
	rootView: View = requireView(), messageId: Int, okButton: Boolean = false,
	onDismiss: (() -> Unit)? = null
) {
	// Errors last the long duration unless okButton keeps them up indefinitely.
	val snackbar = Snackbar.make(
		rootView,
		messageId,
		if (okButton) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_LONG
	)
	snackbar.setTextColor(requireContext().getSnackbarTextColor())
	snackbar.centerText()
	snackbar.setBackgroundTint(requireContext().getSnackbarFailureColor())

	if (onDismiss != null) {
		snackbar.addCallback(object : Snackbar.Callback() {
			override fun onDismissed(snackbar: Snackbar, event: Int) {
				if (event != DISMISS_EVENT_ACTION) {
					onDismiss()
				}
			}
		})
	}

	if (okButton) {
		snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
	}
	snackbar.show()
}

/**
 * Same as displayError, but with the warning tint and the short duration when there is no OK
 * button.
 */
fun Fragment.displayWarning(
	rootView: View = requireView(), messageId: Int, okButton: Boolean = false,
	onDismiss: (() -> Unit)? = null
) {
	val snackbar = Snackbar.make(
		rootView,
		messageId,
		if (okButton) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
	)
	snackbar.setTextColor(requireContext().getSnackbarTextColor())
	snackbar.centerText()
	snackbar.setBackgroundTint(requireContext().getSnackbarWarningColor())

	if (onDismiss != null) {
		snackbar.addCallback(object : Snackbar.Callback() {
			override fun onDismissed(snackbar: Snackbar, event: Int) {
				if (event != DISMISS_EVENT_ACTION) {
					onDismiss()
				}
			}
		})
	}

	if (okButton) {
		snackbar.setAction(android.R.string.ok) { snackbar.dismiss() }
	}
	snackbar.show()
}

/**
 * Finds the message TextView by the Snackbar layout's id and centers its text.
 */
private fun Snackbar.centerText() {
	val snackTextView: TextView = view.findViewById(R.id.snackbar_text)
	snackTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
}
