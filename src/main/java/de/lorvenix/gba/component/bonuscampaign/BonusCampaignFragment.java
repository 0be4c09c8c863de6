/*
 * Shows a bonus campaign screen whose button asks over the application's event bus for a code
 * scan, and which requests its own campaign data by posting a load event for its component
 * reference. The event bus calls the onEventMainThread handlers by argument type. A loaded
 * BonusCampaign hides the progress indicator turned on in onActivityCreated and plays a remote
 * sound. A scan result is split into a token and a pin and sent on as an AppToken load. A loaded
 * AppToken can show a notice that this device already scanned the code.
 */
package de.lorvenix.gba.component.bonuscampaign;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.R;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.utils.InitiateScanEvent;
import de.lorvenix.portal.dto.AppToken;
import de.lorvenix.portal.dto.component.BonusCampaign;

public class BonusCampaignFragment extends GbaFragment {
	ViewFlipper switcher;
	Button scanButton;
	ImageView imageView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The indicator is turned off again only when a BonusCampaign arrives in the matching
		// handler.
		getActivity().setProgressBarIndeterminateVisibility(true);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bonus_campaign, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		switcher = (ViewFlipper) view.findViewById(R.id.bonus_switcher);
		scanButton = (Button) view.findViewById(R.id.bonus_scan_button);
		switcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.in_from_right));
		switcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left));
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				application.getEventBus().post(new InitiateScanEvent());
			}
		});
		// componentRef comes from the base fragment, and the reply comes back as a BonusCampaign
		// to onEventMainThread.
		application.getEventBus().post(new LoadComponentEvent(BonusCampaign.class, this.componentRef));
	}

	public void onEventMainThread(BonusCampaign campaign) {
		getActivity().setProgressBarIndeterminateVisibility(false);
		// A new player is made for each loaded campaign, and it plays the URI once, without
		// looping, on the music stream.
		final AsyncPlayer ap = new AsyncPlayer("stepAudio");
		Uri uri = Uri.parse("http://cdn.media-host.example/client/audios/salamisound-1020037-bier-eingiessen-aus-einer.mp3");
		ap.play(getActivity(), uri, false, AudioManager.STREAM_MUSIC);
	}

	public void onEventMainThread(IntentResult scanResult) {
		// Null contents, such as from a cancelled scan, leave the screen unchanged.
		if (scanResult.getContents() != null) {
			String content = scanResult.getContents();
			Uri uri = Uri.parse(content);
			// Expects a scanned URI whose second path segment is the token and whose last segment
			// is the pin, e.g. /x/TOKEN/PIN gives token TOKEN and pin PIN; other codes are ignored.
			if (uri.getPathSegments().size() < 2) {
				return;
			}
			String token = uri.getPathSegments().get(1);
			String pin = uri.getLastPathSegment();
			LoadComponentEvent event = new LoadComponentEvent(AppToken.class, token);
			// The order in args is fixed: the pin goes first and this fragment's componentRef
			// second.
			event.args.add(pin);
			event.args.add(componentRef);
			application.getEventBus().post(event);
		}
	}

	public void onEventMainThread(AppToken token) {
		// The check runs only for tokens with more than one recorded access, and only entry 0 is
		// compared with this device's id. For example, with two accesses where entry 0 came from
		// this device, the dialog shows entry 0's time.
		if (token.getAccessed().size() > 1) {
			AppToken.Access access = token.getAccessed().get(0);
			if (application.getDeviceId_2().equals(access.deviceId)) {
				new AlertDialog.Builder(getActivity(), R.style.gbaDialogStyle)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Hinweis")
					.setMessage("Dieser QR-Code wurde bereits am " + access.used + " von Ihnen gescannt!")
					.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.show();
			}
		}
	}
}
