/*
 * Shows one of two embedded images depending on touch. Construction decodes both into bitmaps and
 * displays the normal one. The touch handler then shows the pressed bitmap on DOWN and the normal
 * one again on UP or CANCEL. The two bitmap fields are written once during construction and only
 * read afterward. The images are set as bitmaps directly, with no background or drawable wrapping
 * of their own.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.codec.ImageDecoder;
import app.images2.EncodedAssetTwo2;
import app.images2.ImageResourceB;

public class PressImageView extends ImageView {

	/**
	 * Image shown while a finger is down; set before the constructor returns.
	 */
	private Bitmap pressedBitmap = null;
	/**
	 * Image shown at rest and after each release or cancel; also the first image displayed.
	 */
	private Bitmap normalBitmap = null;
	
	public PressImageView(Context context){
		super(context);
		// Runs in the constructor so both bitmaps exist before the first touch event reads them.
		initImages();
	}
	
	/**
	 * Decodes both images per instance, so many of these views hold many copies of the same
	 * pixels.
	 */
	private void initImages(){
		new ImageResourceB();
		pressedBitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAACEAAAAhCAYAAABX5MJvAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6N0EwOEI2RkREQzNDMTFFNEEwMERFOEQ0MjcyQjcwM0EiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6N0EwOEI2RkVEQzNDMTFFNEEwMERFOEQ0MjcyQjcwM0EiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo3QTA4QjZGQkRDM0MxMUU0QTAwREU4RDQyNzJCNzAzQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo3QTA4QjZGQ0RDM0MxMUU0QTAwREU4RDQyNzJCNzAzQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PmxA2rAAAAGhSURBVHjatNi9SgQxEAfwvdFGvBfQ01J9g6u08MBnEMHO0sNGsLzSQhCstLzCSnyHs7EQG0sFLQ98AcVGWP8DE8lx2WwmHwNz2Y9Afuwm2eQ6dV1XJh7vnpdQ/FQJsb3fD6qHtpZR95uPybp4guIF2asKB9o6QPGKcusfIYArJF+clIQI4Ba5zm0xhPDTxckQ2ZF6m6UgFmBBLq0iDwnv5QsHA+SHVT87xAHguEGOSDrTFMWuA/KQA+IBHKPtmqxe7YJspEIaANcGMDM6SkA8gKEBzCEkskBCAU0IG/IeA9EAfAgDGWghWkAbIgaiBoQgNJAoQCgiBBIN4FhUjDgDmQjAQJ6QK7EAzZPwPZG1FEAMwoZMHffGWkAsgmNHXsHcmka+jFVphKsTznRWzBW9kggXYOwaNRoIJQK4Ex41Dd9QCCUCeEVW++aREAhlALROaG0QygRIglBGgL0wUkEoJyAWQrkBMRAKXZBoAFoIlQJoIFQSEAoh2YlflAIEQE55G8h/BewhP0sBPJB75JnZBr7JzfNSAAfkkkcizn//BBgAcI0KuGTElcQAAAAASUVORK5CYII=");
		new EncodedAssetTwo2();
		normalBitmap = ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAACEAAAAhCAYAAABX5MJvAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6NzY4Q0YwQUZEQzNDMTFFNEEwRjE5OUEwQzdBRjVDOTUiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6NzY4Q0YwQjBEQzNDMTFFNEEwRjE5OUEwQzdBRjVDOTUiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo3NjhDRjBBRERDM0MxMUU0QTBGMTk5QTBDN0FGNUM5NSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDo3NjhDRjBBRURDM0MxMUU0QTBGMTk5QTBDN0FGNUM5NSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PlMNWZkAAAGsSURBVHjatNg9TsMwFAfw9DEhuAC0W1TgEDBQiUMgwcRIhZCQ6II4ABMTjB0YuQMcgREJyFbgAiAmZP5Pcio3OI6fP5705CS15F9fnMRJTylV1FFV1TKanyIiyrL06oexVtD3m7fJOHiC5gnZLzIHxtpH84x2k/d7XAkNuOZ95AtyhHzPUQkNuEMuIT94LMLBVWyMNYBjA/mQoyINAMc68oAg/9L//M3onxxiAXDcIi9Jl3CGZtcCeUwBcQCOMbYi41zaIMNYSAvgpgYsXB05IA7AuAb8Q+hIAvEFtCFMyGsIRAJwIWrISAqRAroQIRAxwAchgQQBfBE+kGDA/NnROKeu/gN9Jx02gGuhAEklXBUZxABCECZkZvltKgWEIjh29CloxrZ+Mha5EbZJuDBZMa/6ORE2wNR21UggFAngSXjUdvn6QigSwCsy5bqP+EAoAaDzhtYFoUSAKAglBJgLIxGEUgJCIZQaEAIh3wWJBCCFUC6ABEI5Ab4Q0m/iV7kAHpAzfg3kTwF7yM9cAAfkHnk+X1mhIltoDpEXkXPA552EF0KnyAn6//4JMACP/xf97wxZOgAAAABJRU5ErkJggg==");
		// Gives the view visible content from the start, before any touch has occurred.
		setImageBitmap(normalBitmap);
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, UP and CANCEL change the image; moves and other actions keep whatever is shown. The
        // UP arrives only if the DOWN was consumed. For this view that means it must be clickable
        // or have a click listener.
        if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
        	// CANCEL is handled alongside UP so a gesture taken over by a parent still returns to
        	// the normal image.
        	setImageBitmap(normalBitmap);
        }else if(event.getAction()==MotionEvent.ACTION_DOWN){
        	// Swapping here gives feedback as soon as the finger lands, before any click is
        	// decided.
        	setImageBitmap(pressedBitmap);
        }
        // ImageView's handler decides consumption; its result determines whether the later UP or
        // CANCEL of this gesture is delivered here to restore the image.
        return super.onTouchEvent(event);
    }
}
