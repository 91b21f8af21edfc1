/*
 * A Mp4Recorder that passes its arguments through in order, adds true as the final argument, and
 * overrides wrapEncoder.
 */
package app.calverel;

import android.content.Context;
import android.os.Handler;

import app.tordedex.TordedexEffect;
import app.camera.encoder.Mp4Recorder;
import app.dispatch.Effect;
import app.vehicle.DiplusStateSync;

public final class TransformingEncoder extends Mp4Recorder {
	public TransformingEncoder(Handler handler, int cameraIndex, int retries, DiplusStateSync stateSync, String path, double keepGb, double maxFolderGb, double sentryFileMb, int splitSec) {
		super(handler, cameraIndex, retries, stateSync, path, keepGb, maxFolderGb, sentryFileMb, splitSec, true);
	}

	/**
	 * Each encoder effect is wrapped in a TordedexEffect. Assets are null when the environment has
	 * no context.
	 */
	@Override
	public final Effect wrapEncoder(Effect in, int width, int height) {
		// Reads the state and context from the DiplusStateSync handed to the constructor.
		DiplusStateSync env = this.stateSync;
		Context ctx = env.context;
		return new TordedexEffect(in,  env.state, width, height, (ctx == null ? null : ctx.getAssets()), false, true);
	}
}
