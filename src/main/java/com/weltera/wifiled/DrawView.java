/*
 * Renders an LED sign preview into an off-screen bitmap that is exactly the sign's pixel size, and
 * serializes the same content into a binary program file. onDraw sets up the zones: a text zone,
 * plus an optional analog clock or date zone, inset by an optional lace border. It then wraps the
 * text with measureContent, draws it with drawTextBlock and drawClock or drawDate, overlays the
 * lace and centers the bitmap in the view. exportProgram reuses the zones, lines, content size,
 * lace bitmaps and line positions left by the latest onDraw, so a draw must happen first. It fills
 * packetBytes with placeholders that setIntAt patches once their targets exist, then writes
 * checksums and a timestamp to outputPath.
 */
package com.weltera.wifiled;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.weltera.text.TextConverter;
import model.DownloadItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DrawView extends View {
    /**
     * Dial geometry that calculateDial sets and the hand and mark builders read. centerY is half
     * the zone height and does not include zone.top.
     */
    private int centerX;
    private int centerY;
    private int radius;
    public boolean encodeText;
    /**
     * Pixel thickness of the lace strip. getLaceBmp sets it on every draw, and it is 0 when no
     * lace is selected.
     */
    public int laceThickness;
    public boolean vertical;
    private Paint textPaint = null;
    private Paint clockPaint = null;
    /**
     * onDraw reads 1 as a clock on the right and 2 as a clock on the left. For timeFlag, 1 puts
     * the date zone on the right and 2 puts it on the left. Both fall back to 0 whenever the
     * layout ends up with one zone.
     */
    public int clockFlag = 0;
    public int timeFlag = 0;
    public String text = "";
    /**
     * ledWidth and ledHeight are the sign size in pixels. contentWidth and contentHeight are the
     * size of the rendered text content, which measureContent never leaves smaller than zone 0.
     */
    private int ledWidth = 32;
    private int ledHeight = 16;
    private int contentWidth = 32;
    private int contentHeight = 16;
    /**
     * Recreated on every onDraw and drawn into by the preview and by buildClockAnimation, so an
     * export overwrites the preview pixels until the next draw.
     */
    private Bitmap ledBitmap = null;
    private Canvas ledCanvas = null;
    private int zoneCount = 0;
    /**
     * Indexed Monday first (0) through Sunday (6). drawDate and buildDateFontData pick this table
     * when chineseFormat is set and weeks2 otherwise.
     */
    String[] weeks = {"\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09", "\u661f\u671f\u56db",
            "\u661f\u671f\u4e94", "\u661f\u671f\u516d", "\u661f\u671f\u65e5"};
    String[] weeks2 = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
    /**
     * laceTop is the decoded pattern. The other three are rotated copies made by getLaceBmp, and
     * all four are replaced together.
     */
    private Bitmap laceTop = null;
    private Bitmap laceLeft = null;
    private Bitmap laceRight = null;
    private Bitmap laceBottom = null;
    private String fontName = "";
    private float fontScaleX = 0.0f;
    private float fontScaleY = 0.0f;
    private float lastSpacing = 0.0f;
    private float currentSpacing = 0.0f;
    float gridX = 15.0f;
    float gridY = 15.0f;
    /**
     * Pinch state kept by onTouchEvent. touchCount follows the pointers down, lastSpacing is the
     * finger distance at the last zoom step, and mZoom never goes below 0.25.
     */
    private int touchCount = 0;
    private float mZoom = 1.0f;
    private Context context;
    /**
     * lines holds String pages from measureContent. packetBytes holds boxed Bytes for the export
     * file and is cleared at the start of each export.
     */
    private ArrayList lines;
    private ArrayList packetBytes;
    /**
     * zones[0] is always the text zone. zones[1] is the clock or date zone and is only meaningful
     * when zoneCount is 2.
     */
    private Rect[] zones;
    /**
     * Set to 2 by exportProgram when the card setting is 10, otherwise 1. Every size and
     * coordinate written to the packet is multiplied by it.
     */
    private int scaleFactor;
    private boolean exporting;
    private Random random;
    /**
     * drawDate stores the top-left positions of its date, weekday and time lines here; they are
     * not clock hand positions. buildDateFontData writes them relative to zones[1].left.
     */
    private Point hourPoint;
    private Point minutePoint;
    private Point secondPoint;
    public boolean chineseFormat;
    private File outputDir;
    public String outputPath;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Vertical shift added to every text baseline that drawTextBlock draws. In vertical mode it is
     * subtracted from x instead.
     */
    public int yOffset;
    /**
     * fontColorIndex 7 means each character gets a random color. colorIndex + 1 is used as the
     * number of color planes when lace data is interleaved.
     */
    private int fontColorIndex;
    private int colorIndex;
    public int displayMode;
    private int fontSize;
    /**
     * Color index for the clock or date. 7 makes each mark, hand and text line take a random color
     * each time it is drawn.
     */
    public int clockColor;

    public DrawView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        this.lines = new ArrayList<>();
        this.packetBytes = new ArrayList<>();
        this.zones = new Rect[2];
        this.zones[0] = new Rect();
        this.zones[1] = new Rect();
        this.scaleFactor = 1;
        this.exporting = false;
        this.random = new Random();
        this.hourPoint = new Point();
        this.minutePoint = new Point();
        this.secondPoint = new Point();
        this.chineseFormat = true;
        // outputPath is LED.bin inside a folder under the external storage root, and exportProgram
        // writes the finished packet there.
        File root = Environment.getExternalStorageDirectory().getAbsoluteFile();
        this.outputDir = new File(root, "RHX");
        if (!this.outputDir.exists()) {
            this.outputDir.mkdir();
        }
        this.outputPath = this.outputDir.getAbsolutePath() + "/LED.bin";
        this.preferences = context.getSharedPreferences("WelteRa", Context.MODE_PRIVATE);
        this.preferencesEditor = this.preferences.edit();
        // A stored height under 32 puts height 32 and zeroed clock and date flags into the editor.
        // The reads below then take the flags from preferences.
        if (this.preferences.getInt("height", 32) < 32) {
            this.clockFlag = 0;
            this.timeFlag = 0;
            this.preferencesEditor.putInt("height", 32);
            this.preferencesEditor.putInt("clockFlag", this.clockFlag);
            this.preferencesEditor.putInt("timeFlag", this.timeFlag);
        }
        this.clockFlag = this.preferences.getInt("clockFlag", 0);
        this.timeFlag = this.preferences.getInt("timeFlag", 0);
        this.yOffset = this.preferences.getInt("y", 0);
        this.fontColorIndex = this.preferences.getInt("fontColor", 0);
        this.colorIndex = this.preferences.getInt("color", 0);
        this.displayMode = this.preferences.getInt("show", 19);
        this.fontSize = this.preferences.getInt("fontSize", 16);
        // The timeFlag check runs second, so when both flags are set the stored timeColor replaces
        // clockColor.
        if (this.clockFlag > 0) {
            this.clockColor = this.preferences.getInt("clockColor", 0);
        }
        if (this.timeFlag > 0) {
            this.clockColor = this.preferences.getInt("timeColor", 0);
        }
        // Anti-aliasing is off on both paints, so glyph pixels are drawn without partial-coverage
        // blending before they are turned into LED bytes.
        this.textPaint = new Paint();
        this.textPaint.setTextSize(this.fontSize);
        this.textPaint.setColor(LedConstants.colorAt(this.fontColorIndex));
        this.textPaint.setAntiAlias(false);
        this.clockPaint = new Paint();
        this.clockPaint.setColor(LedConstants.colorAt(this.clockColor));
        this.clockPaint.setTextSize(16.0f);
        this.clockPaint.setAntiAlias(false);
        // clockPaint draws the clock and the date at a fixed 16 px size.
        this.clockPaint.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/jdstj.ttf"));
    }

    /**
     * String.split drops trailing empty parts, so text ending in "\n" returns the line before the
     * break. Text without a newline comes back whole, and text of line breaks only comes back empty.
     */
    private String lastLine(String str) {
        String[] split = str.split("\n");
        return split.length == 0 ? "" : split[split.length - 1];
    }

    private void drawMinuteHand(int minute, int second) {
        // The four points form a kite: a long tip and three short points 90 degrees apart. They
        // are joined in order and filled with clockPaint on ledCanvas.
        PointF[] minuteHandPoints = minuteHandPoints(minute, second);
        Path path = new Path();
        path.moveTo(minuteHandPoints[0].x, minuteHandPoints[0].y);
        path.lineTo(minuteHandPoints[1].x, minuteHandPoints[1].y);
        path.lineTo(minuteHandPoints[2].x, minuteHandPoints[2].y);
        path.lineTo(minuteHandPoints[3].x, minuteHandPoints[3].y);
        path.close();
        // With clockColor 7 each hand picks its own random color, so the hands can differ from the
        // marks.
        if (this.clockColor == 7) {
            this.clockPaint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
        }
        this.ledCanvas.drawPath(path, this.clockPaint);
    }

    private void drawHourHand(int hour, int minute, int second) {
        // Same filled-kite drawing as drawMinuteHand, using the hour geometry. Draw calls made
        // later paint over this hand.
        PointF[] hourHandPoints = hourHandPoints(hour, minute, second);
        Path path = new Path();
        path.moveTo(hourHandPoints[0].x, hourHandPoints[0].y);
        path.lineTo(hourHandPoints[1].x, hourHandPoints[1].y);
        path.lineTo(hourHandPoints[2].x, hourHandPoints[2].y);
        path.lineTo(hourHandPoints[3].x, hourHandPoints[3].y);
        path.close();
        if (this.clockColor == 7) {
            this.clockPaint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
        }
        this.ledCanvas.drawPath(path, this.clockPaint);
    }

    private void saveBitmap(Bitmap bitmap, String str) {
        // Writes a JPEG at quality 90 under the external storage root. If the file cannot be
        // opened the stream stays null and the method returns; flush and close errors are only
        // printed.
        File file = new File(Environment.getExternalStorageDirectory(), str);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (fileOutputStream == null) {
            return;
        }
        try {
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void drawTextBlock(Canvas canvas, String str, Rect rect, int mode, Paint paint) {
        // Paints rect black and adds the optional dashed border. Modes other than 19 and 20 then
        // split str on newlines and center each row in an equal-height strip. Modes 19 and 20 draw
        // one left-aligned run, or rotated characters when vertical. onDraw draws the first page
        // with this, and renderContent draws every export page.
        Paint background = new Paint();
        background.setColor(Color.BLACK);
        background.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, background);
        paint.setAntiAlias(false);
        drawBorder(rect, canvas);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centers the font box vertically. For a rect from 0 to 16 with font top -15 and bottom 4,
        // the baseline is (16 + 0 - 4 + 15) / 2 = 13.
        int baseline = (rect.bottom + rect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        if (mode != 19 && mode != 20) {
            String[] split = str.split("\n");
            // Modes 17 and 18 stretch the block down to contentHeight, so all rows of a tall page
            // share that height instead of the zone's.
            if (mode == 17 || mode == 18) {
                rect = new Rect(rect.left, rect.top, rect.right, this.contentHeight);
            }
            // Integer division can leave spare pixels at the bottom. For example, 32 pixels over 3
            // rows gives 10-pixel rows and 2 unused pixels.
            int rowHeight = rect.height() / split.length;
            paint.setTextAlign(Paint.Align.CENTER);
            for (int row = 0; row < split.length; row++) {
                Rect rowRect = new Rect(rect.left, rect.top + row * rowHeight, rect.right, rect.top + (row + 1) * rowHeight);
                int rowBaseline = (rowRect.bottom + rowRect.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                if (this.fontColorIndex == 7) {
                    // Multicolor: every character gets a random color
                    paint.setTextAlign(Paint.Align.LEFT);
                    // Left alignment is needed to place single characters, so the row is centered
                    // by hand. Each next x comes from measuring the whole prefix, which avoids
                    // adding up rounding errors from each glyph. With a 64-wide row and 40-pixel
                    // text, drawing starts 12 pixels in.
                    int indent = (int) (rowRect.width() - paint.measureText(split[row])) / 2;
                    int x = indent + rowRect.left;
                    for (int k = 0; k < split[row].length(); k++) {
                        paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                        canvas.drawText(String.valueOf(split[row].charAt(k)), x, this.yOffset + rowBaseline, paint);
                        x = rowRect.left + indent + (int) paint.measureText(split[row].substring(0, k + 1));
                    }
                } else {
                    canvas.drawText(split[row], rowRect.centerX(), this.yOffset + rowBaseline, paint);
                }
            }
        } else {
            paint.setTextAlign(Paint.Align.LEFT);
            // Each character sits in a cell fontSize wide. Character k is rotated -90 degrees
            // about its cell center, at fontSize / 2 + fontSize * k. Callers pass textPaint as
            // paint, so the random color set on paint shows up in the textPaint draw.
            if (this.vertical) {
                // Each character is drawn rotated by -90 degrees
                for (int k = 0; k < str.length(); k++) {
                    float measureText = this.textPaint.measureText(str, k, k + 1);
                    canvas.save();
                    if (this.fontColorIndex == 7) {
                        paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                    }
                    canvas.rotate(-90.0f, this.fontSize / 2 + this.fontSize * k, rect.height() / 2);
                    String character = String.valueOf(str.charAt(k));
                    float offset = this.fontSize * k;
                    canvas.drawText(character, this.fontSize / 2 - measureText / 2.0f + offset - this.yOffset,
                            rect.height() / 2 + this.fontSize / 2, this.textPaint);
                    canvas.restore();
                }
                return;
            }
            if (this.fontColorIndex == 7) {
                // A block that starts at x 0 begins after laceThickness so it clears the left lace
                // strip. Other blocks start at their own left edge.
                int start = rect.left + (rect.left == 0 ? this.laceThickness : 0);
                int x = start;
                for (int k = 0; k < str.length(); k++) {
                    paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                    canvas.drawText(String.valueOf(str.charAt(k)), x, this.yOffset + baseline, paint);
                    x = start + (int) paint.measureText(str.substring(0, k + 1));
                }
            } else {
                // Single-color runs start at the same lace-aware x as the multicolor branch above.
                canvas.drawText(str, rect.left == 0 ? this.laceThickness : rect.left, this.yOffset + baseline, paint);
            }
        }
    }

    private void calculateDial(Rect zone) {
        // Example: a zone at left 96 that is 32 by 32 gives radius (32 - 2) / 2 = 15, centerX 112
        // and centerY 16.
        this.radius = (int) (zone.height() - 2.0f) / 2;
        this.centerX = zone.left + zone.width() / 2;
        this.centerY = zone.height() / 2;
        // A lace 1 to 7 pixels thick moves the center into a square as wide as the zone height.
        // For clockFlag 1 that square starts at the zone's left; otherwise it starts laceThickness
        // in from the left edge.
        if (this.laceThickness > 0 && this.laceThickness < 8) {
            if (this.clockFlag == 1) {
                this.centerX = zone.left + zone.height() / 2;
            } else {
                this.centerX = zone.height() / 2 + this.laceThickness;
            }
        }
    }

    private void drawBorder(Rect rect, Canvas canvas) {
        // Only drawn when the borderFlag preference is on and no export is running, so exported
        // pixels never include the dashed preview outline. The stored color number is one above
        // the index passed to colorAt.
        if (this.preferences.getBoolean("borderFlag", false) && !this.exporting) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.0f);
            paint.setColor(LedConstants.colorAt(this.preferences.getInt("borderColor", 1) - 1));
            paint.setPathEffect(new DashPathEffect(new float[]{8.0f, 8.0f}, 1.0f));
            // Rect right and bottom are exclusive, so 1 is subtracted to keep the 1-pixel stroke
            // inside the zone.
            canvas.drawRect(new Rect(rect.left, rect.top, rect.right - 1, rect.bottom - 1), paint);
        }
    }

    private void appendBytes(byte[] bytes) {
        // Boxes each byte onto the end of packetBytes in order.
        for (int i = 0; i < bytes.length; i++) {
            this.packetBytes.add(bytes[i]);
        }
    }

    private void drawClock(Rect rect) {
        // Clears the zone and sets the dial geometry before drawing, because the marks and hands
        // read centerX, centerY and radius.
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        this.ledCanvas.drawRect(rect, paint);
        drawBorder(rect, this.ledCanvas);
        calculateDial(rect);
        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour value from 0 to 11, which fits the hour-hand angle formula.
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Later drawings cover earlier ones, so the second hand ends up on top of the minute hand,
        // which is on top of the hour hand and marks.
        drawDialMarks();
        drawHourHand(hour, minute, second);
        drawMinuteHand(minute, second);
        drawSecondHand(second);
    }

    private PointF[] minuteHandPoints(int minute, int second) {
        // The angle is in radians clockwise from 12 o'clock: x uses sin and y uses -cos because
        // screen y grows downward. At 15 minutes 0 seconds the angle is 900 * 2π / 3600 = π/2, so
        // the tip lies straight right of center.
        float angle = (minute * 60 + second) * 6.2831855f / 3600.0f;
        float diameter = this.centerY * 2;
        PointF[] points = new PointF[4];
        // The tip is a third of the diameter long and the other three points are a twentieth. With
        // centerY 16 that is about 10.7 and 1.6 pixels.
        float length = diameter / 3.0f;
        for (int k = 0; k < 4; k++) {
            points[k] = new PointF((float) (this.centerX + length * Math.sin(angle)),
                    (float) (this.centerY - length * Math.cos(angle)));
            angle = (float) (angle + Math.PI / 2);
            if (k == 1) {
                length = diameter / 20.0f;
            } else {
                length = diameter / 20.0f;
            }
        }
        return points;
    }

    private PointF[] hourHandPoints(int hour, int minute, int second) {
        // One full turn takes 43200 seconds. At 3:00:00 the angle is 10800 * 2π / 43200 = π/2.
        float angle = (hour * 3600 + minute * 60 + second) * 6.2831855f / 3600.0f / 12.0f;
        float halfHeight = this.centerY;
        PointF[] points = new PointF[4];
        // The point lengths end up as halfHeight/2 for the tip, 3/20 for both sides and 1/8 for
        // the back. With centerY 16 that is 8, 2.4, 2.4 and 2 pixels.
        float length = halfHeight / 2.0f;
        for (int k = 0; k < 4; k++) {
            points[k] = new PointF((float) (this.centerX + length * Math.sin(angle)),
                    (float) (this.centerY - length * Math.cos(angle)));
            angle = (float) (angle + Math.PI / 2);
            if (k == 1) {
                length = halfHeight / 8.0f;
            } else {
                length = halfHeight / 20.0f * 3.0f;
            }
        }
        return points;
    }

    private void drawSecondHand(int second) {
        // The second hand is a single line from the short tail behind the center to the tip.
        PointF[] secondHandPoints = secondHandPoints(second);
        if (this.clockColor == 7) {
            this.clockPaint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
        }
        this.ledCanvas.drawLine(secondHandPoints[0].x, secondHandPoints[0].y, secondHandPoints[1].x, secondHandPoints[1].y, this.clockPaint);
    }

    private void setIntAt(int index, int value) {
        // Overwrites four existing entries big-endian, so index + 3 must already be in the list.
        // Callers reserve the space first and patch it once the target is known.
        this.packetBytes.set(index, (byte) (value >> 24 & 0xff));
        this.packetBytes.set(index + 1, (byte) (value >> 16 & 0xff));
        this.packetBytes.set(index + 2, (byte) (value >> 8 & 0xff));
        this.packetBytes.set(index + 3, (byte) (value & 0xff));
    }

    private void drawDate(Rect rect) {
        Rect[] lineRects = new Rect[3];
        // The format choice is read again from the timeDXFlag preference on each draw, and
        // buildDateFontData and appendProgramInfo then use it.
        this.chineseFormat = this.preferences.getBoolean("timeDXFlag", true);
        // Zone heights of 16 to 31 show one line, 32 to 47 show two, and 48 or more show three.
        // Under 16 nothing is drawn and the stored positions keep their old values.
        if (rect.height() >= 16) {
            int lineCount;
            if (rect.height() >= 16 && rect.height() < 32) {
                lineCount = 1;
            } else if (rect.height() >= 32 && rect.height() < 48) {
                lineCount = 2;
            } else if (rect.height() >= 48) {
                lineCount = 3;
            } else {
                lineCount = 1;
            }
            // The pattern formats to three space-separated parts: date, time and weekday. The swap
            // below moves the weekday to index 1 and the time to index 2.
            String[] split = new SimpleDateFormat(this.chineseFormat ? "yyyy\u5e74MM\u6708dd\u65e5 HH\u65f6mm\u5206ss\u79d2 E"
                    : "yyyy-MM-dd HH:mm:ss E").format(new Date()).split(" ");
            // Order: date, weekday, time
            String time = split[1];
            split[1] = split[2];
            split[2] = time;
            // Converts Calendar's Sunday-first numbering (Sunday is 1) to the Monday-first tables:
            // Sunday becomes 6, Monday 0 and Saturday 5.
            int weekday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (weekday == 1) {
                weekday = 6;
            } else {
                weekday -= 2;
            }
            split[1] = this.chineseFormat ? this.weeks[weekday] : this.weeks2[weekday];
            // Placeholder rects have zero width and are skipped when drawing. One line shows the
            // date only, two lines show the date and time, and three lines add the weekday
            // centered over the whole zone.
            if (lineCount == 1) {
                lineRects[0] = new Rect(rect);
                lineRects[1] = new Rect(0, 0, 0, 16);
                lineRects[2] = new Rect(0, 0, 0, 16);
            } else if (lineCount == 2) {
                lineRects[0] = new Rect(rect.left, rect.top, rect.right, rect.height() / 2);
                lineRects[2] = new Rect(rect.left, rect.height() / 2, rect.right, rect.bottom);
                lineRects[1] = new Rect(0, 0, 0, 16);
            } else if (lineCount == 3) {
                lineRects[0] = new Rect(rect.left, rect.top, rect.right, (rect.height() - 16) / 2);
                lineRects[1] = new Rect(rect.left, rect.top, rect.right, rect.height());
                lineRects[2] = new Rect(rect.left, lineRects[0].top + lineRects[0].height() + 16, rect.right, rect.bottom);
            }
            // Clears the date zone with clockPaint set to black, then restores the configured
            // color before any text is drawn.
            this.clockPaint.setColor(Color.BLACK);
            this.ledCanvas.drawRect(this.zones[1], this.clockPaint);
            this.clockPaint.setColor(LedConstants.colorAt(this.clockColor));
            Paint.FontMetricsInt fontMetricsInt = this.clockPaint.getFontMetricsInt();
            this.clockPaint.setTextAlign(Paint.Align.CENTER);
            drawBorder(this.zones[1], this.ledCanvas);
            for (int k = 0; k < 3; k++) {
                if (lineRects[k].width() > 0) {
                    int baseline = (lineRects[k].bottom + lineRects[k].top - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
                    if (this.clockColor == 7) {
                        this.clockPaint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                    }
                    this.ledCanvas.drawText(split[k], lineRects[k].left + lineRects[k].width() / 2, baseline, this.clockPaint);
                }
            }
            // Each line is centered with its left x stored for export. With a rect 64 wide and a
            // date 40 pixels wide, the indent is 12.
            int dateWidth = (int) this.clockPaint.measureText(split[0]);
            int timeWidth = (int) this.clockPaint.measureText(split[2]);
            int weekWidth = (int) this.clockPaint.measureText(split[1]);
            int dateIndent = (rect.width() - dateWidth) / 2;
            int weekIndent = (rect.width() - weekWidth) / 2;
            int timeIndent = (rect.width() - timeWidth) / 2;
            this.hourPoint.x = dateIndent + rect.left;
            // The y values are offsets that center a 16-pixel glyph cell in each line rect. The
            // time line adds its rect's top.
            this.hourPoint.y = (lineRects[0].height() - 16) / 2;
            this.minutePoint.x = weekIndent + rect.left;
            this.minutePoint.y = (lineRects[1].height() - 16) / 2;
            this.secondPoint.x = rect.left + timeIndent;
            this.secondPoint.y = lineRects[2].top + (lineRects[2].height() - 16) / 2;
        }
    }

    private void drawLace() {
        // The four strips are as thick as laceTop's height. Top and bottom span the full width,
        // left and right span the full height, and REPEAT tiling fills them. onDraw draws this
        // last so the lace covers the zone edges.
        if (this.preferences.getInt("laceIdx", 0) != 0) {
            int height = this.laceTop.getHeight();
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(this.laceTop, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            this.ledCanvas.drawRect(new Rect(0, 0, this.ledWidth, height), paint);
            paint.setShader(new BitmapShader(this.laceLeft, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            this.ledCanvas.drawRect(new Rect(0, 0, height, this.ledHeight), paint);
            paint.setShader(new BitmapShader(this.laceRight, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            this.ledCanvas.drawRect(new Rect(this.ledWidth - height, 0, this.ledWidth, this.ledHeight), paint);
            paint.setShader(new BitmapShader(this.laceBottom, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            this.ledCanvas.drawRect(new Rect(0, this.ledHeight - height, this.ledWidth, this.ledHeight), paint);
        }
    }

    private void appendRepeated(int count, int value) {
        // Adds count copies of value's low byte, which is used to reserve placeholder space.
        for (int k = 0; k < count; k++) {
            this.packetBytes.add((byte) value);
        }
    }

    private PointF[] secondHandPoints(int second) {
        // centerY is an int, so these lengths are truncated: centerY 16 gives a tip of 16*4/5 = 12
        // and a tail of 16/3 = 5.
        float length = this.centerY * 4 / 5;
        float tail = this.centerY / 3;
        // Each second is π/30, or 6 degrees. Point 0 is the tail on the opposite side of the tip.
        return new PointF[]{new PointF((float) (this.centerX - tail * Math.sin(second * Math.PI / 30.0)),
                (float) (this.centerY + tail * Math.cos(second * Math.PI / 30.0))),
                new PointF((float) (this.centerX + length * Math.sin(2 * Math.PI * second / 60.0)),
                (float) (this.centerY - length * Math.cos(2 * Math.PI * second / 60.0)))};
    }

    private int roundUpTo8(int value) {
        // Rounds up to the next multiple of 8: 33 becomes 40, while 32 and 0 stay as they are.
        return value % 8 != 0 ? (value / 8 + 1) * 8 : value;
    }

    // Twelve hour marks stored as (x, y, radius); quarter marks are larger
    private void drawDialMarks() {
        // Marks 0 to 3 sit at 12, 3, 6 and 9 o'clock with radius 1.5. The other eight have radius
        // 1.
        RectF[] marks = new RectF[12];
        marks[0] = new RectF(this.centerX, this.centerY - this.radius, 3.0f / 2.0f, 0.0f);
        marks[1] = new RectF(this.centerX + this.radius, this.centerY, 3.0f / 2.0f, 0.0f);
        marks[2] = new RectF(this.centerX, this.centerY + this.radius, 3.0f / 2.0f, 0.0f);
        marks[3] = new RectF(this.centerX - this.radius, this.centerY, 3.0f / 2.0f, 0.0f);
        // 0.5235987755982988 is π/6, or 30 degrees, measured counterclockwise from 3 o'clock, so y
        // subtracts the sine. Multiples 3, 6 and 9 are skipped because marks 0 to 3 already cover
        // them.
        marks[4] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[5] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(2.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(2.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[6] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(4.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(4.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[7] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(5.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(5.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[8] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(7.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(7.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[9] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(8.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(8.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[10] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(10.0 * 0.5235987755982988),
                this.centerY - (float) this.radius * (float) Math.sin(10.0 * 0.5235987755982988), 2.0f / 2.0f, 0.0f);
        marks[11] = new RectF(this.centerX + (float) this.radius * (float) Math.cos(11.0 * 0.5235987755982988),
                this.centerY - (float) Math.sin(0.5235987755982988 * 11.0) * (float) this.radius, 2.0f / 2.0f, 0.0f);
        for (int k = 0; k < 12; k++) {
            if (this.clockColor == 7) {
                this.clockPaint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
            }
            // The RectF fields are read as x, y and radius. Because clockPaint is in its default
            // fill style, each mark is a solid dot.
            this.ledCanvas.drawCircle(marks[k].left, marks[k].top, marks[k].right, this.clockPaint);
        }
    }

    private int alignEven(int value) {
        // Negative values become 0 and odd values round down: 13 becomes 12.
        return value < 0 ? 0 : value / 2 * 2;
    }

    private void measureContent() {
        // Splits text into pages in lines and sets contentWidth and contentHeight. Empty text
        // gives one empty page the size of zone 0. onDraw, renderContent and exportProgram all
        // rely on this result.
        this.contentWidth = 0;
        this.lines.clear();
        if (this.text.length() == 0) {
            this.lines.add("");
            this.contentHeight = this.zones[0].height();
            this.contentWidth = this.zones[0].width();
        } else {
            if (this.displayMode != 19 && this.displayMode != 20) {
                // One zone loses lace width on both sides, and two zones lose it on one side only.
                int maxWidth = this.zoneCount == 1 ? this.zones[0].width() - this.laceThickness * 2 : this.zones[0].width() - this.laceThickness;
                StringBuffer buffer = new StringBuffer();
                Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                int lineHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
                int usedHeight = lineHeight;
                for (int k = 0; k < this.text.length(); k++) {
                    buffer.append(this.text.charAt(k));
                    // Characters are added one at a time. When the current last line gets too
                    // wide, the break is placed before the character just added, or after it if it
                    // is alone on its line.
                    if (this.textPaint.measureText(lastLine(buffer.toString())) > maxWidth) {
                        // Modes 15 and 16 never wrap, and other modes wrap only while another line
                        // fits the zone height. Modes 17 and 18 wrap without a height limit.
                        // Otherwise the page is closed without its last character, and the buffer
                        // keeps only that character to start the next page.
                        if (this.displayMode != 15 && this.displayMode != 16
                                && (usedHeight + lineHeight <= this.zones[0].height() || this.displayMode == 17 || this.displayMode == 18)) {
                            if (lastLine(buffer.toString()).length() == 1) {
                                buffer.append("\n");
                            } else {
                                buffer.insert(buffer.length() - 1, "\n");
                            }
                            usedHeight += lineHeight;
                        } else {
                            this.lines.add(buffer.substring(0, buffer.length() - 1));
                            buffer.delete(0, buffer.length() - 1);
                            usedHeight = lineHeight;
                        }
                    }
                }
                if (buffer.length() > 0) {
                    this.lines.add(buffer.substring(0));
                }
                // Size by mode: 15 and 16 put pages side by side, for example 3 pages in a 64-wide
                // zone make 192. 17 and 18 use the first page's row count times the line height.
                // The other wrapped modes stack pages one zone height each.
                if (this.displayMode != 15 && this.displayMode != 16) {
                    if (this.displayMode != 17 && this.displayMode != 18) {
                        this.contentWidth = this.zones[0].width();
                        this.contentHeight = this.zones[0].height() * this.lines.size();
                    } else {
                        this.contentWidth = this.zones[0].width();
                        this.contentHeight = ((String) this.lines.get(0)).split("\n").length * lineHeight;
                    }
                } else {
                    this.contentHeight = this.zones[0].height();
                    this.contentWidth = this.lines.size() * this.zones[0].width();
                }
            } else {
                // Single-run modes 19 and 20 measure the whole text. Vertical text uses one
                // font-box height per character. A single zone adds lace on both sides and the
                // result is rounded up to 8: 50 pixels with a 4-pixel lace gives 58, which becomes
                // 64.
                this.contentWidth = (int) this.textPaint.measureText(this.text);
                this.lines.add(this.text);
                this.contentHeight = this.zones[0].height();
                if (this.vertical) {
                    Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                    int length = this.text.length();
                    this.contentWidth = (fontMetricsInt.bottom - fontMetricsInt.top) * length;
                }
                if (this.zoneCount == 1) {
                    this.contentWidth += this.laceThickness * 2;
                }
                if (this.contentWidth % 8 != 0) {
                    this.contentWidth = (this.contentWidth / 8 + 1) * 8;
                }
            }
            // Content is never smaller than zone 0, so short text still fills a whole zone bitmap.
            if (this.contentHeight < this.zones[0].height()) {
                this.contentHeight = this.zones[0].height();
            }
            if (this.contentWidth < this.zones[0].width()) {
                this.contentWidth = this.zones[0].width();
            }
        }
    }

    private void appendProgramInfo() {
        // Builds the program info block in a local list and appends it to packetBytes at the end.
        // All offsets patched inside it are positions within this block, not within the whole
        // packet.
        ArrayList list = new ArrayList<>();
        list.add((byte) 50);
        list.add((byte) 1);
        // Four bytes after the two marker bytes hold the block's total length, patched at the end.
        int totalLengthPos = list.size();
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        int programsPos = list.size();
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        // Sign width and height are written as high and low bytes: a width of 320 becomes 1, 64.
        list.add((byte) (this.ledWidth / 256));
        list.add((byte) (this.ledWidth % 256));
        list.add((byte) (this.ledHeight / 256));
        list.add((byte) (this.ledHeight % 256));
        list.add((byte) this.preferences.getInt("color", 0));
        list.add((byte) this.preferences.getInt("OE", 0));
        list.add((byte) this.preferences.getInt("data", 0));
        list.add((byte) this.preferences.getInt("fastsetspinner", 1));
        list.add((byte) 0);
        list.add((byte) this.preferences.getInt("frequency", 6));
        list.add((byte) 0);
        list.add((byte) 1);
        list.add((byte) 53);
        // Length-prefixed GBK string. The length is two bytes, so brightness 8 gives "1*8" with
        // the prefix 0, 3.
        byte[] brightness = ("1*" + this.preferences.getInt("liangdu", 0)).getBytes(Charset.forName("GBK"));
        list.add((byte) (brightness.length / 256));
        list.add((byte) (brightness.length % 256));
        for (int k = 0; k < brightness.length; k++) {
            list.add(brightness[k]);
        }
        // The screen name uses a one-byte length prefix instead of the two-byte prefix used
        // elsewhere.
        byte[] screenName = "Screen1".getBytes(Charset.forName("GBK"));
        list.add((byte) screenName.length);
        for (int k = 0; k < screenName.length; k++) {
            list.add(screenName[k]);
        }
        String scheduleFlag;
        String schedule;
        // Each on/off period depends on its own openCheckBox1State / openCheckBox2State. When it
        // is false, the period is written as 0|00:00|00:00.
        if (this.preferences.getBoolean("openCheckBox1State", false)) {
            scheduleFlag = "1*";
            // Hours and minutes are not zero-padded, so 8:05 is written as "8:5".
            schedule = "1|" + this.preferences.getInt("open1hour", 0) + ":" + this.preferences.getInt("open1minute", 0) + "|"
                    + this.preferences.getInt("close1hour", 0) + ":" + this.preferences.getInt("close1minute", 0);
        } else {
            scheduleFlag = "0*";
            schedule = "0|00:00|00:00";
        }
        String schedules;
        // Enabling the second period sets the flag to "1*" whatever the first period's state. With
        // both off the string is "0*0|00:00|00:00,0|00:00|00:00".
        if (this.preferences.getBoolean("openCheckBox2State", false)) {
            scheduleFlag = "1*";
            schedules = schedule + ",1|" + this.preferences.getInt("open2hour", 0) + ":" + this.preferences.getInt("open2minute", 0)
                    + "|" + this.preferences.getInt("close2hour", 0) + ":" + this.preferences.getInt("close2minute", 0);
        } else {
            schedules = schedule + ",0|00:00|00:00";
        }
        byte[] scheduleBytes = (scheduleFlag + schedules).getBytes(Charset.forName("GBK"));
        list.add((byte) (scheduleBytes.length / 256));
        list.add((byte) (scheduleBytes.length % 256));
        for (int k = 0; k < scheduleBytes.length; k++) {
            list.add(scheduleBytes[k]);
        }
        byte[] extraBytes = "0*0".getBytes(Charset.forName("GBK"));
        list.add((byte) (extraBytes.length / 256));
        list.add((byte) (extraBytes.length % 256));
        for (int k = 0; k < extraBytes.length; k++) {
            list.add(extraBytes[k]);
        }
        // Points the first three bytes reserved at programsPos to the program count byte written
        // next. The fourth byte stays 0.
        list.set(programsPos, (byte) (list.size() >> 16 & 0xff));
        list.set(programsPos + 1, (byte) (list.size() >> 8 & 0xff));
        list.set(programsPos + 2, (byte) (list.size() & 0xff));
        list.add((byte) 1);
        // Five bytes are reserved for the program table. Each program fills three of them with its
        // offset, and there is only one program.
        int programTablePos = list.size();
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        list.add((byte) 0);
        for (int program = 0; program < 1; program++) {
            list.set(programTablePos, (byte) (list.size() >> 16 & 0xff));
            list.set(programTablePos + 1, (byte) (list.size() >> 8 & 0xff));
            list.set(programTablePos + 2, (byte) (list.size() & 0xff));
            programTablePos += 3;
            // Zone count, then a 3-byte offset slot per zone that the zone loop below fills.
            list.add((byte) this.zoneCount);
            int areaTablePos = list.size();
            for (int k = 0; k < this.zoneCount; k++) {
                list.add((byte) 0);
                list.add((byte) 0);
                list.add((byte) 0);
            }
            int laceHeight;
            if (this.laceTop == null) {
                laceHeight = 0;
            } else {
                laceHeight = this.laceTop.getHeight();
            }
            // The descriptor is pipe-separated except for two runs of adjacent %d. The seven 1
            // arguments print together with the literal that follows as "11111110", and the later
            // run of seven 0s prints as "0000000". The lace flag, lace index, lace height twice,
            // speed and move fill the slots after "254".
            byte[] programBytes = ("Program1|"
                    + String.format("%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d|%d%d%d%d%d%d%d0|254|%d|%d|%d|%d|%d|%d|%d|%d|%d%d%d%d%d%d%d|%d|%d|%d|%d|%d|%d|%d|%d|%d",
                    0, 0, 2018, 8,
                    8, 2019, 8, 8,
                    0, 0, 0, 0, 0,
                    0, 1, 1, 1, 1,
                    1, 1, 1,
                    this.preferences.getInt("laceIdx", 0) > 0 ? 1 : 0, this.preferences.getInt("laceIdx", 0),
                    laceHeight, laceHeight, 1,
                    this.preferences.getInt("laceSpeed", 2), this.preferences.getInt("laceMove", 1),
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0) + "|").getBytes(Charset.forName("GBK"));
            // Three length bytes and three zero bytes go before the descriptor text.
            list.add((byte) (programBytes.length >> 16 & 0xff));
            list.add((byte) (programBytes.length >> 8 & 0xff));
            list.add((byte) (programBytes.length & 0xff));
            list.add((byte) 0);
            list.add((byte) 0);
            list.add((byte) 0);
            for (int k = 0; k < programBytes.length; k++) {
                list.add(programBytes[k]);
            }
            // Each zone fills its area offset, writes 1, and reserves a 3-byte item offset. The
            // area string starts with 2 for the text zone, 6 for a clock or 7 for a date zone,
            // followed by the zone's top, left, right and bottom, then the border and move
            // settings.
            for (int zone = 0; zone < this.zoneCount; zone++) {
                list.set(areaTablePos, (byte) (list.size() >> 16 & 0xff));
                list.set(areaTablePos + 1, (byte) (list.size() >> 8 & 0xff));
                list.set(areaTablePos + 2, (byte) (list.size() & 0xff));
                areaTablePos += 3;
                list.add((byte) 1);
                int itemPos = list.size();
                list.add((byte) 0);
                list.add((byte) 0);
                list.add((byte) 0);
                String areaInfo = String.format("%d|%d|%d|%d|%d|%d|%d|%d|%d",
                        zone == 0 ? 2 : this.clockFlag > 0 ? 6 : 7, 1,
                        this.zones[zone].top, this.zones[zone].left, this.zones[zone].right,
                        this.zones[zone].bottom, this.preferences.getBoolean("borderFlag", false) ? 1 : 0,
                        this.preferences.getInt("borderColor", 2), this.preferences.getInt("move", 0));
                byte[] areaBytes = (areaInfo + "|Area1").getBytes(Charset.forName("GBK"));
                // The middle length byte is not masked, so the three bytes read as big-endian only
                // while the length stays under 65536.
                list.add((byte) (areaBytes.length / 65536));
                list.add((byte) (areaBytes.length / 256));
                list.add((byte) (areaBytes.length % 256));
                for (int k = 0; k < areaBytes.length; k++) {
                    list.add(areaBytes[k]);
                }
                // Every field is followed by the "{)&(}" separator. The text zone sends the font
                // name, size, bold flag, color as "r-g-b", the content, and the show, speed, stop,
                // multicolor, vertical and encode settings. The speed value is one less than the
                // stored preference.
                String itemText = "";
                for (int item = 0; item < 1; item++) {
                    String[] fields;
                    if (zone == 0) {
                        int fontColor = LedConstants.colorAt(this.fontColorIndex);
                        String rgb = Color.red(fontColor) + "-" + Color.green(fontColor) + "-" + Color.blue(fontColor);
                        String content = this.text;
                        if (this.encodeText) {
                            content = TextConverter.convert(this.text);
                        }
                        fields = new String[]{this.fontName, String.valueOf((int) this.textPaint.getTextSize()),
                                this.textPaint.isFakeBoldText() ? "1" : "0", "0", "0", rgb, "0", content,
                                String.valueOf(this.preferences.getInt("show", 19)),
                                String.valueOf(this.preferences.getInt("speed", 3) - 1),
                                String.valueOf(this.preferences.getInt("stop", 1)), "0", "0",
                                this.fontColorIndex == 7 ? "1" : "0", this.vertical ? "1" : "0", "0", this.encodeText ? "1" : "0"};
                    } else {
                        String color = String.valueOf(this.clockColor);
                        if (this.clockFlag > 0) {
                            fields = new String[]{"0", "0", "2", color, "0", "2", color, "0", "2", color, "2", color, "1", color, "0",
                                    "\u5317\u4eac", "System", "16", "255", "400", "0", "0", "0", "0", "0", "2018-08-08",
                                    "System", "16", "255", "400", "0", "0", "0", "0", "0", "\u661f\u671f\u4e09",
                                    "System", "16", "255", "400", "0", "0", "0", "0", "0", ""};
                        } else {
                            // Date zone fields: each line's on/off flag comes from the zone
                            // height, for example height 40 turns on the fields at 0 and 12 but
                            // not 9, followed by its format or sample text and the color index.
                            int height = this.zones[1].height();
                            fields = new String[15];
                            fields[0] = height > 16 ? "1" : "0";
                            fields[1] = "16";
                            fields[2] = this.fontName;
                            fields[3] = "0";
                            fields[4] = "0";
                            fields[5] = "0";
                            fields[6] = "1";
                            fields[7] = this.chineseFormat ? "YYYY\u5e74MM\u6708DD\u65e5" : "YYYY-MM-DD";
                            fields[8] = color;
                            fields[9] = height > 32 ? "1" : "0";
                            fields[10] = this.chineseFormat ? "\u661f\u671f\u4e00" : "Mon";
                            fields[11] = color;
                            fields[12] = height > 16 ? "1" : "0";
                            fields[13] = this.chineseFormat ? "HH\u65f6mm\u5206ss\u79d2" : "HH:mm:ss";
                            fields[14] = color;
                        }
                    }
                    for (int k = 0; k < fields.length; k++) {
                        itemText = itemText + fields[k] + "{)&(}";
                    }
                    byte[] itemBytes = itemText.getBytes(Charset.forName("GBK"));
                    // The item offset is patched to where its header starts: three length bytes,
                    // three zero bytes, then the GBK text.
                    list.set(itemPos, (byte) (list.size() >> 16 & 0xff));
                    list.set(itemPos + 1, (byte) (list.size() >> 8 & 0xff));
                    list.set(itemPos + 2, (byte) (list.size() & 0xff));
                    list.add((byte) (itemBytes.length >> 16 & 0xff));
                    list.add((byte) (itemBytes.length >> 8 & 0xff));
                    list.add((byte) (itemBytes.length & 0xff));
                    list.add((byte) 0);
                    list.add((byte) 0);
                    list.add((byte) 0);
                    for (int k = 0; k < itemBytes.length; k++) {
                        list.add(itemBytes[k]);
                    }
                }
            }
        }
        // The 4-byte length after the marker is set to the whole block size before the block is
        // appended to packetBytes.
        int totalLength = list.size();
        list.set(totalLengthPos, (byte) (totalLength >> 24 & 0xff));
        list.set(totalLengthPos + 1, (byte) (totalLength >> 16 & 0xff));
        list.set(totalLengthPos + 2, (byte) (totalLength >> 8 & 0xff));
        list.set(totalLengthPos + 3, (byte) (totalLength & 0xff));
        this.packetBytes.addAll(this.packetBytes.size(), list);
    }

    private void appendByte(int value) {
        // The cast keeps only the low 8 bits, so 255 is stored as byte -1 and read back with &
        // 0xff.
        this.packetBytes.add((byte) value);
    }

    /**
     * laceThickness becomes the lace strip thickness, or 0 without a lace. onDraw uses it to inset the
     * zones.
     */
    private void getLaceBmp() {
        // Runs on every onDraw, so the lace bitmaps are decoded again and laceThickness is reset
        // to 0 each draw.
        int laceIdx = this.preferences.getInt("laceIdx", 0);
        this.laceThickness = 0;
        if (laceIdx > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap;
            // Card setting 10, the same value that gives scaleFactor 2 in exportProgram, picks its
            // pattern from the short table.
            if (this.preferences.getInt("fastsetspinner", 1) == 10) {
                bitmap = BitmapFactory.decodeResource(getResources(), LedConstants.shortPatternRaw[laceIdx], options);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), LedConstants.patternRaw[laceIdx], options);
            }
            Matrix matrix = new Matrix();
            // The previous set is recycled before it is replaced. All four fields are assigned
            // together below, so they are either all null or all set.
            if (this.laceTop != null) {
                if (!this.laceTop.isRecycled()) {
                    this.laceTop.recycle();
                }
                if (!this.laceLeft.isRecycled()) {
                    this.laceLeft.recycle();
                }
                if (!this.laceRight.isRecycled()) {
                    this.laceRight.recycle();
                }
                if (!this.laceBottom.isRecycled()) {
                    this.laceBottom.recycle();
                }
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            this.laceTop = bitmap;
            this.laceThickness = height;
            // The matrix keeps adding rotation: right is 90 degrees, left is 90 + 180 = 270, and
            // bottom is 270 - 90 = 180. The side strips therefore have width and height swapped,
            // and the bottom strip keeps the top's size.
            matrix.postRotate(90.0f);
            this.laceRight = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            matrix.postRotate(180.0f);
            this.laceLeft = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            matrix.postRotate(-90.0f);
            this.laceBottom = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            // Writes the three rotated strips as JPEG files to external storage on every draw that
            // has a lace.
            saveBitmap(this.laceLeft, "l.jpg");
            saveBitmap(this.laceRight, "r.jpg");
            saveBitmap(this.laceBottom, "b.jpg");
        }
    }

    private void renderContent() {
        // Turns the text zone content into LED bytes in packetBytes, right after the text data
        // offset that exportProgram patched. Modes 13 to 20 render everything into one
        // contentWidth by contentHeight bitmap and convert it once. Other modes convert each page
        // separately at zone size.
        Canvas canvas = new Canvas();
        this.textPaint.setAntiAlias(false);
        if (this.displayMode >= 13 && this.displayMode <= 20) {
            Bitmap bitmap = Bitmap.createBitmap(this.contentWidth, this.contentHeight, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            // Pages are laid out along x for 15 and 16 and along y for 13 and 14, in the same
            // shape measureContent used for the content size.
            if (this.displayMode == 15 || this.displayMode == 16) {
                for (int k = 0; k < this.lines.size(); k++) {
                    drawTextBlock(canvas, (String) this.lines.get(k),
                            new Rect(this.zones[0].width() * k, 0, (k + 1) * this.zones[0].width(), this.zones[0].height()),
                            this.displayMode, this.textPaint);
                }
            } else if (this.displayMode == 13 || this.displayMode == 14) {
                for (int k = 0; k < this.lines.size(); k++) {
                    drawTextBlock(canvas, (String) this.lines.get(k),
                            new Rect(0, this.zones[0].height() * k, this.zones[0].width(), (k + 1) * this.zones[0].height()),
                            this.displayMode, this.textPaint);
                }
            } else {
                // Short single-run text is repeated until it reaches the zone width. With 20-pixel
                // text in a 64 zone: 40, 60, then 80 stops, and roundUpTo8 keeps 80. exportProgram
                // repeats the text the same way earlier so the width in the zone record matches
                // this bitmap, so the two loops must stay in step.
                if (this.displayMode == 19 || this.displayMode == 20) {
                    int textWidth = (int) this.textPaint.measureText(this.text);
                    if (this.vertical) {
                        Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                        int length = this.text.length();
                        textWidth = (fontMetricsInt.descent - fontMetricsInt.ascent) * length;
                    }
                    int width = this.zones[0].width();
                    // Repeat short scrolling text until it fills the zone
                    if (textWidth < width && this.text.length() > 0) {
                        String repeated = this.text;
                        while (textWidth < width) {
                            repeated = repeated + this.text;
                            textWidth = (int) this.textPaint.measureText(repeated);
                            if (this.vertical) {
                                Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                                int length = repeated.length();
                                textWidth = (fontMetricsInt.descent - fontMetricsInt.ascent) * length;
                            }
                        }
                        // contentWidth and the first page are replaced, and the bitmap is
                        // reallocated at the new width before drawing.
                        this.contentWidth = roundUpTo8(textWidth);
                        this.lines.set(0, repeated);
                        bitmap.recycle();
                        bitmap = Bitmap.createBitmap(this.contentWidth, this.contentHeight, Bitmap.Config.ARGB_8888);
                        canvas.setBitmap(bitmap);
                    }
                }
                drawTextBlock(canvas, (String) this.lines.get(0), new Rect(0, 0, this.contentWidth, this.contentHeight),
                        this.displayMode, this.textPaint);
            }
            // Pixels are read row by row with a stride equal to the bitmap width, matching the
            // width passed to toLedBytes.
            int[] pixels = new int[this.contentWidth * this.contentHeight];
            bitmap.getPixels(pixels, 0, this.contentWidth, 0, 0, this.contentWidth, this.contentHeight);
            appendBytes(LedConstants.toLedBytes(pixels, this.contentWidth, this.contentHeight,
                    this.preferences.getInt("fastsetspinner", 1), true));
        } else {
            Bitmap bitmap = Bitmap.createBitmap(this.zones[0].width(), this.zones[0].height(), Bitmap.Config.ARGB_8888);
            canvas.setBitmap(bitmap);
            // One bitmap is reused: each page repaints it fully and is converted right away, so
            // pages follow one another in the packet.
            for (int k = 0; k < this.lines.size(); k++) {
                drawTextBlock(canvas, (String) this.lines.get(k), new Rect(0, 0, this.zones[0].width(), this.zones[0].height()),
                        this.displayMode, this.textPaint);
                int[] pixels = new int[this.zones[0].width() * this.zones[0].height()];
                bitmap.getPixels(pixels, 0, this.zones[0].width(), 0, 0, this.zones[0].width(), this.zones[0].height());
                appendBytes(LedConstants.toLedBytes(pixels, this.zones[0].width(), this.zones[0].height(),
                        this.preferences.getInt("fastsetspinner", 1), true));
            }
        }
    }

    private void appendShort(int value) {
        // Big-endian: 320 is written as 0x01, 0x40.
        this.packetBytes.add((byte) (value >> 8 & 0xff));
        this.packetBytes.add((byte) (value & 0xff));
    }

    private void buildDateFontData() {
        // Writes the date zone data: a mode byte, cell sizes, three section offsets, colors, the
        // line positions from drawDate, the format strings, then glyph bitmaps for weekdays,
        // digits and characters. The section offsets use this packet's rule of pointing at the
        // byte just before each section.
        int height = this.zones[1].height();
        int flags = 0;
        int lineCount;
        if (height >= 16 && height < 32) {
            lineCount = 1;
        } else if (height >= 32 && height < 48) {
            lineCount = 2;
        } else if (height >= 48) {
            lineCount = 3;
        } else {
            lineCount = 1;
        }
        // Mode bits: 1 for one line, 2 for two, 4 for three, and 8 when chineseFormat is off. A
        // 32-high zone without chineseFormat gives 1 | 2 | 8 = 11.
        if (lineCount >= 1) {
            flags = 1;
        }
        if (lineCount >= 2) {
            flags |= 2;
        }
        if (lineCount >= 3) {
            flags |= 4;
        }
        int mode = !this.chineseFormat ? flags | 8 : flags;
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/jdstj.ttf"));
        paint.setColor(Color.RED);
        paint.setTextSize(16.0f);
        // These unrounded widths go into the header. The glyph bitmaps below use the same widths
        // rounded up to 8.
        int digitWidth = (int) Math.ceil(paint.measureText("0"));
        int charWidth = (int) Math.ceil(paint.measureText("\u5929"));
        appendByte(mode);
        appendShort(this.scaleFactor * digitWidth);
        appendShort(this.scaleFactor * 16);
        appendShort(this.scaleFactor * charWidth);
        appendShort(this.scaleFactor * 16);
        // Twelve bytes hold three 4-byte offsets: the format strings, the digit glyphs and the
        // character glyphs, patched as each section starts.
        int offsetsPos = this.packetBytes.size();
        appendRepeated(12, 0);
        appendByte(this.scaleFactor);
        // Random clock color is sent as 1 in all three bytes; otherwise clockColor + 1.
        if (this.clockColor == 7) {
            appendRepeated(3, 1);
        } else {
            appendRepeated(3, this.clockColor + 1);
        }
        // Positions are relative to the zone's left edge, rounded down to even and scaled.
        appendShort(alignEven(this.hourPoint.x - this.zones[1].left) * this.scaleFactor);
        appendShort(alignEven(this.hourPoint.y) * this.scaleFactor);
        appendShort(alignEven(this.minutePoint.x - this.zones[1].left) * this.scaleFactor);
        appendShort(alignEven(this.minutePoint.y) * this.scaleFactor);
        appendShort(alignEven(this.secondPoint.x - this.zones[1].left) * this.scaleFactor);
        appendShort(alignEven(this.secondPoint.y) * this.scaleFactor);
        String dateFormat;
        if (this.chineseFormat) {
            dateFormat = "YYYYnnMMyyDDrr";
        } else {
            dateFormat = "YYYY-MM-DD";
        }
        // The format section starts here as a length byte plus ASCII letters. The time format is
        // only written for two or more lines; with one line its length byte is 0.
        setIntAt(offsetsPos, this.packetBytes.size() - 1);
        appendByte(dateFormat.length());
        for (int k = 0; k < dateFormat.length(); k++) {
            appendByte(dateFormat.charAt(k));
        }
        String timeFormat = "";
        if (lineCount >= 2) {
            if (this.chineseFormat) {
                timeFormat = "HHzzmmffssSS";
            } else {
                timeFormat = "HH:mm:ss";
            }
        }
        appendByte(timeFormat.length());
        if (timeFormat.length() > 0) {
            for (int k = 0; k < timeFormat.length(); k++) {
                appendByte(timeFormat.charAt(k));
            }
        }
        Paint.FontMetricsInt fontMetricsInt = this.clockPaint.getFontMetricsInt();
        // Baseline for a 16 px cell. It is taken from clockPaint, which has the same typeface and
        // 16 px size as paint.
        int baseline = (16 - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // The weekday cell is as wide as the first table entry, rounded up to 8. Digit and
        // character cells are read from this same bitmap, so their rounded widths must not exceed
        // weekWidth.
        int weekWidth = (int) Math.ceil(paint.measureText(this.chineseFormat ? this.weeks[0] : this.weeks2[0]));
        if (weekWidth % 8 != 0) {
            weekWidth = (weekWidth / 8 + 1) * 8;
        }
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(weekWidth, 16, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        // Seven weekday bitmaps are sent only for three-line zones, each centered in its cell
        // after the cell is cleared to black.
        if (lineCount == 3) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(false);
            appendByte(this.scaleFactor * weekWidth);
            appendByte(this.scaleFactor * 16);
            for (int k = 0; k < 7; k++) {
                canvas.drawColor(Color.BLACK);
                canvas.drawText(this.chineseFormat ? this.weeks[k] : this.weeks2[k], weekWidth / 2, baseline, paint);
                int[] pixels = new int[weekWidth * 16];
                bitmap.getPixels(pixels, 0, weekWidth, 0, 0, weekWidth, 16);
                appendBytes(LedConstants.toLedBytes(pixels, weekWidth, 16, this.scaleFactor == 2 ? 10 : 0, false));
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        if (digitWidth % 8 != 0) {
            digitWidth = (digitWidth / 8 + 1) * 8;
        }
        if (charWidth % 8 != 0) {
            charWidth = (charWidth / 8 + 1) * 8;
        }
        // Twelve digit and separator glyphs follow, each drawn at x 0 in a digitWidth-wide cell.
        setIntAt(offsetsPos + 4, this.packetBytes.size() - 1);
        for (int k = 0; k < "0123456789-:".length(); k++) {
            canvas.drawColor(Color.BLACK);
            canvas.drawText("0123456789-:".substring(k, k + 1), 0.0f, baseline, paint);
            int[] pixels = new int[digitWidth * 16];
            bitmap.getPixels(pixels, 0, digitWidth, 0, 0, digitWidth, 16);
            appendBytes(LedConstants.toLedBytes(pixels, digitWidth, 16, this.scaleFactor == 2 ? 10 : 0, false));
        }
        // The character glyphs follow in string order, one charWidth-wide cell each.
        setIntAt(offsetsPos + 8, this.packetBytes.size() - 1);
        for (int k = 0; k
                < "\u5e74\u6708\u65e5\u65f6\u5206\u79d2\u661f\u671f\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u65e5".length(); k++) {
            canvas.drawColor(Color.BLACK);
            canvas.drawText("\u5e74\u6708\u65e5\u65f6\u5206\u79d2\u661f\u671f\u4e00\u4e8c\u4e09\u56db\u4e94\u516d\u65e5"
                    .substring(k, k + 1), 0.0f, baseline, paint);
            int[] pixels = new int[charWidth * 16];
            bitmap.getPixels(pixels, 0, charWidth, 0, 0, charWidth, 16);
            appendBytes(LedConstants.toLedBytes(pixels, charWidth, 16, this.scaleFactor == 2 ? 10 : 0, false));
        }
    }

    private void appendInt(int value) {
        // Big-endian 4-byte value, the same order setIntAt uses to patch placeholders.
        this.packetBytes.add((byte) (value >> 24 & 0xff));
        this.packetBytes.add((byte) (value >> 16 & 0xff));
        this.packetBytes.add((byte) (value >> 8 & 0xff));
        this.packetBytes.add((byte) (value & 0xff));
    }

    private void buildClockAnimation() {
        // With the current size s, this int occupies s to s+3, followed by 3 color bytes and 27
        // zeros. The value s + 33 is therefore the byte just before the frame table, following the
        // packet's offset rule.
        appendInt(this.packetBytes.size() + 33);
        if (this.clockColor == 7) {
            appendRepeated(3, Math.abs(this.random.nextInt()) % 7 + 1);
        } else {
            appendRepeated(3, this.clockColor + 1);
        }
        appendRepeated(27, 0);
        // 720 reserved bytes: 120 four-byte offsets for the hour and minute frames (480 bytes),
        // then 60 four-byte second-hand lines.
        int frameTablePos = this.packetBytes.size();
        int secondTablePos = this.packetBytes.size() + 480;
        appendRepeated(720, 0);
        // Clears the whole preview bitmap and draws only the dial marks. Their zone-sized pixels
        // become the static dial image.
        this.ledCanvas.drawColor(Color.BLACK);
        calculateDial(this.zones[1]);
        drawDialMarks();
        int[] pixels = new int[this.zones[1].width() * this.zones[1].height()];
        this.ledBitmap.getPixels(pixels, 0, this.zones[1].width(), this.zones[1].left, this.zones[1].top, this.zones[1].width(), this.zones[1].height());
        appendBytes(LedConstants.toLedBytes(pixels, this.zones[1].width(), this.zones[1].height(), this.preferences.getInt("fastsetspinner", 1), true));
        // 60 hour hand frames, 60 minute hand frames, 60 second hand lines
        for (int frame = 0; frame < 180; frame++) {
            this.ledCanvas.drawColor(Color.BLACK);
            PointF[] points;
            // Frames 0 to 59 step the hour hand every 12 minutes: frame 7 is hour 1, minute 24.
            // Frames 60 to 119 are minutes 0 to 59, and frames 120 to 179 are seconds.
            if (frame < 60) {
                int hour = frame / 5;
                int minute = frame % 5 * 12;
                points = hourHandPoints(hour, minute, 0);
                drawHourHand(hour, minute, 0);
            } else if (frame >= 60 && frame < 120) {
                int minute = frame - 60;
                points = minuteHandPoints(minute, 0);
                drawMinuteHand(minute, 0);
            } else {
                points = secondHandPoints(frame - 120);
            }
            if (frame < 120) {
                Point point = new Point();
                Point point2 = new Point();
                // The bounding box of the four kite points is widened on x to multiples of 8. For
                // example, x from 13.2 to 21.7 becomes 8 to 24.
                point.x = (int) Math.floor(LedConstants.minOf(points[0].x, points[1].x, points[2].x, points[3].x));
                point.y = (int) Math.floor(LedConstants.minOf(points[0].y, points[1].y, points[2].y, points[3].y));
                point2.x = (int) Math.ceil(LedConstants.maxOf(points[0].x, points[1].x, points[2].x, points[3].x));
                point2.y = (int) Math.ceil(LedConstants.maxOf(points[0].y, points[1].y, points[2].y, points[3].y));
                if (point.x % 8 != 0) {
                    point.x = point.x / 8 * 8;
                }
                if (point2.x % 8 != 0) {
                    point2.x = (point2.x / 8 + 1) * 8;
                }
                Rect rect = new Rect(point.x, point.y, point2.x, point2.y);
                // Each frame stores its offset, then left relative to the zone, top, width and
                // height as single scaled bytes, then the pixels of that box only.
                setIntAt(frame * 4 + frameTablePos, this.packetBytes.size() - 1);
                appendByte((rect.left - this.zones[1].left) * this.scaleFactor);
                appendByte(rect.top * this.scaleFactor);
                appendByte(rect.width() * this.scaleFactor);
                appendByte(rect.height() * this.scaleFactor);
                int[] handPixels = new int[rect.width() * rect.height()];
                this.ledBitmap.getPixels(handPixels, 0, rect.width(), rect.left, rect.top, rect.width(), rect.height());
                appendBytes(LedConstants.toLedBytes(handPixels, rect.width(), rect.height(), this.preferences.getInt("fastsetspinner", 1), true));
            } else {
                // Second-hand frames store no pixels, only tail and tip coordinates. They are
                // truncated to bytes and written into the reserved table.
                this.packetBytes.set((frame - 120) * 4 + secondTablePos, (byte) ((points[0].x - this.zones[1].left) * this.scaleFactor));
                this.packetBytes.set((frame - 120) * 4 + secondTablePos + 1, (byte) (points[0].y * this.scaleFactor));
                this.packetBytes.set((frame - 120) * 4 + secondTablePos + 2, (byte) ((points[1].x - this.zones[1].left) * this.scaleFactor));
                this.packetBytes.set((frame - 120) * 4 + secondTablePos + 3, (byte) (points[1].y * this.scaleFactor));
            }
        }
    }

    float fingerSpacing(MotionEvent motionEvent) {
        // Distance between the first two pointers, so the event must carry at least two pointers.
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    public void exportProgram() {
        // Stops drawBorder from drawing while content is rendered for export. It is cleared before
        // the file is written.
        this.exporting = true;
        int background = this.preferences.getInt("background", 0);
        int bkColor = this.preferences.getInt("bkColor", 0);
        int laceIdx = this.preferences.getInt("laceIdx", 0);
        this.scaleFactor = this.preferences.getInt("fastsetspinner", 1) == 10 ? 2 : 1;
        int cardType = this.preferences.getInt("fastsetspinner", 1);
        this.packetBytes.clear();
        // Three bytes for the total length, patched at the end, then 0 and 255. The int at index 5
        // is patched after the scan table to mark where the program section begins.
        appendRepeated(3, 0);
        appendByte(0);
        appendByte(255);
        appendInt(0);
        appendShort(this.ledWidth * this.scaleFactor);
        appendShort(this.ledHeight * this.scaleFactor);
        appendByte(this.preferences.getInt("color", 0));
        appendByte(this.preferences.getInt("OE", 1));
        appendByte(this.preferences.getInt("data", 0));
        // Card settings 10 to 14 are sent as the codes 15, 17, 18, 20 and 21; any other setting is
        // sent unchanged.
        if (cardType == 10) {
            appendByte(15);
        } else if (cardType == 11) {
            appendByte(17);
        } else if (cardType == 12) {
            appendByte(18);
        } else if (cardType == 13) {
            appendByte(20);
        } else if (cardType == 14) {
            appendByte(21);
        } else {
            appendByte(cardType);
        }
        appendByte(1);
        // Bytes 18 to 21 stay 0, except for card 13, which gets the total length at the end.
        appendInt(0);
        appendByte(3);
        appendByte(3);
        appendByte(252);
        appendByte(252);
        int scanTablePos = this.packetBytes.size();
        appendInt(0);
        appendInt(4);
        int programInfoPos = this.packetBytes.size();
        appendInt(0);
        // Only cards 13 and 14 fill the scan table. Its offset is patched to the byte before the
        // fixed sequence for that card; other cards get a zero int in its place.
        if (cardType != 13 && cardType != 14) {
            appendInt(0);
        } else {
            setIntAt(scanTablePos, this.packetBytes.size() - 1);
            if (cardType == 13) {
                appendByte(1);
                appendShort(39);
                appendByte(4);
                appendByte(4);
                appendByte(4);
                appendShort(32);
                appendShort(16);
                appendByte(0);
                appendByte(1);
                appendByte(2);
                appendByte(3);
                appendByte(4);
                appendByte(5);
                appendByte(6);
                appendByte(7);
                appendByte(0);
                appendByte(1);
                appendByte(2);
                appendByte(3);
                appendByte(12);
                appendByte(8);
                appendByte(4);
                appendByte(0);
                appendByte(13);
                appendByte(9);
                appendByte(5);
                appendByte(1);
                appendByte(14);
                appendByte(10);
                appendByte(6);
                appendByte(2);
                appendByte(15);
                appendByte(11);
                appendByte(7);
                appendByte(3);
                appendByte(0);
                appendByte(214);
            } else {
                appendByte(1);
                appendByte(0);
                appendByte(39);
                appendByte(4);
                appendByte(4);
                appendByte(4);
                appendByte(0);
                appendByte(32);
                appendByte(0);
                appendByte(16);
                appendByte(0);
                appendByte(1);
                appendByte(2);
                appendByte(3);
                appendByte(4);
                appendByte(5);
                appendByte(6);
                appendByte(7);
                appendByte(0);
                appendByte(1);
                appendByte(2);
                appendByte(3);
                appendByte(9);
                appendByte(8);
                appendByte(1);
                appendByte(0);
                appendByte(11);
                appendByte(10);
                appendByte(3);
                appendByte(2);
                appendByte(13);
                appendByte(12);
                appendByte(5);
                appendByte(4);
                appendByte(15);
                appendByte(14);
                appendByte(7);
                appendByte(6);
                appendByte(0);
                appendByte(253);
            }
        }
        // Marks the end of the header. The next int, size() + 3, points at its own last byte, so
        // the zone count byte follows it directly.
        setIntAt(5, this.packetBytes.size() - 1);
        appendByte(1);
        appendInt(this.packetBytes.size() + 3);
        appendByte(this.zoneCount);
        int laceBit = 0;
        if (laceIdx > 0) {
            laceBit = 4;
        }
        // Flag byte: 4 for a lace, 16 for background 4, and 8 for any other background. Background
        // 2 with a lace gives 8 | 4 = 12.
        appendByte(background > 0 ? (background == 4 ? 16 : 8) | laceBit : laceBit);
        // Reserves the per-zone offsets, then 4 bytes for the lace offset, 4 for the background
        // offset, and one zero byte.
        int zoneTablePos = this.packetBytes.size();
        appendRepeated(this.zoneCount * 4, 0);
        int lacePos = this.packetBytes.size();
        appendRepeated(4, 0);
        int backgroundPos = this.packetBytes.size();
        appendRepeated(4, 0);
        appendByte(0);
        int clockDataPos = 0;
        int textDataPos = 0;
        for (int zone = 0; zone < this.zoneCount; zone++) {
            setIntAt(zone * 4 + zoneTablePos, this.packetBytes.size() - 1);
            // Zone type 1 is text, 2 is the clock and 3 is the date, matching the area types in
            // appendProgramInfo.
            if (zone == 0) {
                appendByte(1);
            } else if (this.clockFlag > 0) {
                appendByte(2);
            } else {
                appendByte(3);
            }
            appendShort(this.zones[zone].width() * this.scaleFactor);
            appendShort(this.zones[zone].height() * this.scaleFactor);
            // x is measured from the sign's right edge: a zone starting at 96 on a 128-wide sign
            // is sent as 32.
            appendShort((this.ledWidth - this.zones[zone].left) * this.scaleFactor);
            appendShort(this.zones[zone].top * this.scaleFactor);
            appendByte(1);
            if (this.preferences.getBoolean("borderFlag", false)) {
                // Border byte: the move setting shifted left by 1, bit 0 set, and the color in the
                // high nibble. Move 1 with color 2 gives 2 | 1 | 32 = 35.
                appendByte(this.preferences.getInt("move", 0) << 1 | 1 | this.preferences.getInt("borderColor", 0) << 4);
            } else {
                appendByte(0);
            }
            appendRepeated(2, 0);
            appendInt(this.packetBytes.size() + 3);
            if (zone == 0) {
                appendByte(this.displayMode);
                appendByte(this.preferences.getInt("speed", 3));
                appendByte(this.preferences.getInt("stop", 3));
                appendByte(19);
                appendByte(19);
                int width = this.zones[0].width();
                // Widens contentWidth for short single-run text before it is written, the same way
                // renderContent widens its bitmap.
                if (this.contentWidth == width && (this.displayMode == 19 || this.displayMode == 20)) {
                    String repeated = this.text;
                    int textWidth = (int) this.textPaint.measureText(repeated);
                    if (this.vertical) {
                        Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                        int length = this.text.length();
                        textWidth = (fontMetricsInt.descent - fontMetricsInt.ascent) * length;
                    }
                    if (textWidth < width && this.text.length() > 0) {
                        while (textWidth < width) {
                            repeated = repeated + this.text;
                            textWidth = (int) this.textPaint.measureText(repeated);
                            if (this.vertical) {
                                Paint.FontMetricsInt fontMetricsInt = this.textPaint.getFontMetricsInt();
                                int length = repeated.length();
                                textWidth = (fontMetricsInt.descent - fontMetricsInt.ascent) * length;
                            }
                        }
                        this.contentWidth = roundUpTo8(textWidth);
                    }
                }
                appendShort(this.contentWidth * this.scaleFactor);
                // Modes 13 to 20 send the content height. The others send the page count, because
                // each page is its own zone-sized frame.
                if (this.displayMode >= 13 && this.displayMode <= 20) {
                    appendShort(this.contentHeight * this.scaleFactor);
                } else {
                    appendShort(this.lines.size());
                }
                textDataPos = this.packetBytes.size();
            } else {
                // Clock and date zones send five 1 bytes, their size, and a 4-byte data offset
                // that is patched before their data is written.
                appendRepeated(5, 1);
                appendShort(this.zones[1].width() * this.scaleFactor);
                appendShort(this.zones[1].height() * this.scaleFactor);
                clockDataPos = this.packetBytes.size();
            }
            appendRepeated(4, 0);
        }
        // The text data offset must be patched before renderContent appends the pixels it points
        // to.
        setIntAt(textDataPos, this.packetBytes.size() - 1);
        renderContent();
        if (this.clockFlag > 0) {
            setIntAt(clockDataPos, this.packetBytes.size() - 1);
            buildClockAnimation();
        }
        // Clock and date data share the same offset slot; each setIntAt points it at the data
        // written right after it.
        if (this.timeFlag > 0) {
            setIntAt(clockDataPos, this.packetBytes.size() - 1);
            buildDateFontData();
        }
        // The ProgramLace preference writes a two-byte placeholder. If a lace index is also set,
        // the block below overwrites the lace offset.
        if (this.preferences.getInt("ProgramLace", 0) > 0) {
            setIntAt(lacePos, this.packetBytes.size() - 1);
            appendRepeated(2, 0);
        }
        // Lace block: two zeros, then width and height scaled, move, speed and 1. Top and bottom
        // are converted at their own size. The sides are drawn into a strip 8 / scaleFactor wide
        // and as tall as the pattern width, with the left strip at x 0 and the right strip flush
        // right.
        if (laceIdx > 0) {
            int width = this.laceTop.getWidth();
            int height = this.laceTop.getHeight();
            setIntAt(lacePos, this.packetBytes.size() - 1);
            appendByte(0);
            appendByte(0);
            appendByte(this.scaleFactor * width);
            appendByte(this.scaleFactor * height);
            appendByte(this.preferences.getInt("laceMove", 0));
            appendByte(this.preferences.getInt("laceSpeed", 5));
            appendByte(1);
            int[] pixels = new int[width * height];
            this.laceTop.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] topBytes = LedConstants.toLedBytes(pixels, width, height, cardType, true);
            // The bottom strip is a 180-degree rotation with the same dimensions, so the pixel
            // array from the top strip can be reused.
            this.laceBottom.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] bottomBytes = LedConstants.toLedBytes(pixels, width, height, cardType, true);
            Bitmap bitmap = Bitmap.createBitmap(8 / this.scaleFactor, width, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(this.laceLeft, null, new Rect(0, 0, height, width), null);
            int[] sidePixels = new int[8 / this.scaleFactor * width];
            bitmap.getPixels(sidePixels, 0, 8 / this.scaleFactor, 0, 0, 8 / this.scaleFactor, width);
            byte[] leftBytes = LedConstants.toLedBytes(sidePixels, 8 / this.scaleFactor, width, cardType, true);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(this.laceRight, null, new Rect(8 / this.scaleFactor - height, 0, 8 / this.scaleFactor, width), null);
            bitmap.getPixels(sidePixels, 0, 8 / this.scaleFactor, 0, 0, 8 / this.scaleFactor, width);
            byte[] rightBytes = LedConstants.toLedBytes(sidePixels, 8 / this.scaleFactor, width, cardType, true);
            // Interleave the four lace sides per color plane
            for (int plane = 0; plane < this.colorIndex + 1; plane++) {
                // Each converted strip is split into colorIndex + 1 equal chunks. For each plane
                // the top, bottom, left and right chunks follow each other. With two planes and 64
                // top bytes, each top chunk is 32.
                int chunk = topBytes.length / (this.colorIndex + 1);
                for (int k = 0; k < chunk; k++) {
                    appendByte(topBytes[plane * chunk + k]);
                }
                for (int k = 0; k < chunk; k++) {
                    appendByte(bottomBytes[plane * chunk + k]);
                }
                int sideChunk = leftBytes.length / (this.colorIndex + 1);
                for (int k = 0; k < sideChunk; k++) {
                    appendByte(leftBytes[plane * sideChunk + k]);
                }
                for (int k = 0; k < sideChunk; k++) {
                    appendByte(rightBytes[plane * sideChunk + k]);
                }
            }
            bitmap.recycle();
        }
        // Background 1 covers the whole sign, background 3 is a strip 8 wide and as tall as the
        // sign, and all others are 8 by 8 tiles.
        if (background > 0) {
            setIntAt(backgroundPos, this.packetBytes.size() - 1);
            int bgWidth;
            int bgHeight;
            if (background == 1) {
                bgWidth = this.ledWidth;
                bgHeight = this.ledHeight;
            } else if (background == 3) {
                bgWidth = 8;
                bgHeight = this.ledHeight;
            } else {
                bgHeight = 8;
                bgWidth = 8;
            }
            Bitmap bitmap = Bitmap.createBitmap(bgWidth, bgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas();
            canvas.setBitmap(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(false);
            paint.setStrokeWidth(1.0f);
            paint.setStyle(Paint.Style.STROKE);
            if (background < 4) {
                // Header: 10 for background 1 or 4 for backgrounds 2 and 3, the scaled size, 5,
                // four zeros, then an int pointing at its own last byte so the frames follow it.
                appendByte(background == 1 ? 10 : 4);
                appendShort(this.scaleFactor * bgWidth);
                appendShort(this.scaleFactor * bgHeight);
                appendByte(5);
                appendRepeated(4, 0);
                appendInt(this.packetBytes.size() + 3);
                if (background == 1) {
                    // Moving circles, ten per 64 columns
                    int blocks = this.ledWidth / 64;
                    int count = (this.ledWidth % 64 > 0 ? blocks + 1 : blocks) * 10;
                    int[] xs = new int[count];
                    int[] ys = new int[count];
                    int[] dxs = new int[count];
                    int[] dys = new int[count];
                    int[] radii = new int[count];
                    int[] directions = {-1, 1};
                    for (int k = 0; k < count; k++) {
                        xs[k] = Math.abs(this.random.nextInt()) % this.ledWidth;
                        ys[k] = Math.abs(this.random.nextInt()) % this.ledHeight;
                        radii[k] = Math.abs(this.random.nextInt()) % 8 + 1;
                        dxs[k] = directions[Math.abs(this.random.nextInt()) % 2];
                        dys[k] = directions[Math.abs(this.random.nextInt()) % 2];
                    }
                    // Ten frames. Each circle moves 1 to 8 pixels in x and 1 to 4 in y, and turns
                    // back once it has passed an edge.
                    for (int frame = 0; frame < 10; frame++) {
                        canvas.drawColor(Color.BLACK);
                        if (bkColor == 7) {
                            paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                        } else {
                            paint.setColor(LedConstants.colorAt(bkColor));
                        }
                        for (int k = 0; k < count; k++) {
                            canvas.drawCircle(xs[k], ys[k], radii[k], paint);
                            xs[k] += (Math.abs(this.random.nextInt()) % 8 + 1) * dxs[k];
                            ys[k] += (Math.abs(this.random.nextInt()) % 4 + 1) * dys[k];
                            if (xs[k] > this.ledWidth || xs[k] < 0) {
                                dxs[k] *= -1;
                            }
                            if (ys[k] > this.ledHeight || ys[k] < 0) {
                                dys[k] *= -1;
                            }
                        }
                        int[] framePixels = new int[bgWidth * bgHeight];
                        bitmap.getPixels(framePixels, 0, bgWidth, 0, 0, bgWidth, bgHeight);
                        appendBytes(LedConstants.toLedBytes(framePixels, bgWidth, bgHeight, this.preferences.getInt("fastsetspinner", 1), true));
                    }
                } else {
                    // Four growing frames. Background 2 draws a square whose offset shrinks from 3
                    // to 1 as its size grows from 1 to 6. Background 3 draws a bar step*2 wide and
                    // ledHeight/4*step high.
                    for (int step = 1; step <= 4; step++) {
                        canvas.drawColor(Color.BLACK);
                        if (bkColor == 7) {
                            paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                        } else {
                            paint.setColor(LedConstants.colorAt(bkColor));
                        }
                        switch (background) {
                            case 1:
                                canvas.drawCircle(3.5f, 3.5f, step, paint);
                                break;
                            case 2: {
                                int offset = (int) (3.5 - step * 0.5);
                                int size = (int) (1.5 * step);
                                canvas.drawRect(new Rect(offset, offset, offset + size, size + offset), paint);
                                break;
                            }
                            case 3:
                                canvas.drawRect(new Rect(0, 0, step * 2, this.ledHeight / 4 * step), paint);
                                break;
                            default:
                                break;
                        }
                        int[] framePixels = new int[bgWidth * bgHeight];
                        bitmap.getPixels(framePixels, 0, bgWidth, 0, 0, bgWidth, bgHeight);
                        appendBytes(LedConstants.toLedBytes(framePixels, bgWidth, bgHeight, this.preferences.getInt("fastsetspinner", 1), true));
                    }
                }
            } else {
                // Background 4 and above sends five fixed 8-by-8 outline frames: a circle, a
                // square, a diamond, a triangle and a vertical line. All are drawn with a 1-pixel
                // stroke.
                appendByte(5);
                appendShort(this.scaleFactor * bgWidth);
                appendShort(this.scaleFactor * bgHeight);
                appendByte(0);
                appendByte(5);
                appendRepeated(4, 0);
                appendInt(this.packetBytes.size() + 3);
                Path path = new Path();
                for (int shape = 1; shape <= 5; shape++) {
                    canvas.drawColor(Color.BLACK);
                    if (bkColor == 7) {
                        paint.setColor(LedConstants.colorAt(Math.abs(this.random.nextInt()) % 7));
                    } else {
                        paint.setColor(LedConstants.colorAt(bkColor));
                    }
                    switch (shape) {
                        case 1:
                            canvas.drawCircle(3.5f, 3.5f, 3.0f, paint);
                            break;
                        case 2:
                            canvas.drawRect(new Rect(1, 1, 7, 7), paint);
                            break;
                        case 3:
                            path.reset();
                            path.moveTo(4.0f, 0.0f);
                            path.lineTo(8.0f, 4.0f);
                            path.lineTo(4.0f, 8.0f);
                            path.lineTo(0.0f, 4.0f);
                            path.lineTo(4.0f, 0.0f);
                            canvas.drawPath(path, paint);
                            break;
                        case 4:
                            path.reset();
                            path.moveTo(3.5f, 1.5f);
                            path.lineTo(1.5f, 6.5f);
                            path.lineTo(6.5f, 6.5f);
                            path.lineTo(3.5f, 1.5f);
                            canvas.drawPath(path, paint);
                            break;
                        case 5:
                            canvas.drawLine(0.0f, 0.0f, 0.0f, 8.0f, paint);
                            break;
                        default:
                            break;
                    }
                    int[] framePixels = new int[bgWidth * bgHeight];
                    bitmap.getPixels(framePixels, 0, bgWidth, 0, 0, bgWidth, bgHeight);
                    appendBytes(LedConstants.toLedBytes(framePixels, bgWidth, bgHeight, this.preferences.getInt("fastsetspinner", 1), true));
                }
            }
        }
        // The program info block is appended last, after its offset is patched, and is followed by
        // the terminator byte 4.
        setIntAt(programInfoPos, this.packetBytes.size() - 1);
        appendProgramInfo();
        appendByte(4);
        // The length stored in the first three bytes is one more than the current size.
        int total = this.packetBytes.size() + 1;
        this.packetBytes.set(0, (byte) (total >> 16 & 0xff));
        this.packetBytes.set(1, (byte) (total >> 8 & 0xff));
        this.packetBytes.set(2, (byte) (total & 0xff));
        if (cardType == 13) {
            setIntAt(18, total);
        }
        // Sum of unsigned bytes from index 3 to the end, written as 4 bytes. The timestamp
        // follows: month (0-based, from Calendar.MONTH), day, hour, minute, second, and
        // milliseconds as a short.
        int checksum = 0;
        for (int k = 3; k < this.packetBytes.size(); k++) {
            checksum += (Byte) this.packetBytes.get(k) & 0xff;
        }
        appendInt(checksum);
        Calendar calendar = Calendar.getInstance();
        appendByte(calendar.get(Calendar.MONTH));
        appendByte(calendar.get(Calendar.DAY_OF_MONTH));
        appendByte(calendar.get(Calendar.HOUR_OF_DAY));
        appendByte(calendar.get(Calendar.MINUTE));
        appendByte(calendar.get(Calendar.SECOND));
        appendShort(calendar.get(Calendar.MILLISECOND));
        // Adds the last 11 bytes (the checksum int and the timestamp) to the sum, writes its low
        // byte, then an int equal to that byte plus the sum.
        for (int k = 11; k >= 1; k--) {
            checksum += (Byte) this.packetBytes.get(this.packetBytes.size() - k) & 0xff;
        }
        appendByte(checksum);
        appendInt(((Byte) this.packetBytes.get(this.packetBytes.size() - 1) & 0xff) + checksum);
        this.exporting = false;
        // The boxed list is copied into a byte array and written over any existing file at
        // outputPath. Write errors are only printed.
        byte[] bytes = new byte[this.packetBytes.size()];
        for (int k = 0; k < bytes.length; k++) {
            bytes[k] = (Byte) this.packetBytes.get(k);
        }
        try {
            File file = new File(this.outputPath);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setLedWidthClamped(int value) {
        // Values over 20000 are replaced with 320; any other value, including zero or a negative
        // number, is used as is.
        if (value > 20000) {
            this.ledWidth = 320;
        } else {
            this.ledWidth = value;
        }
    }

    public void setFontTypeface(Typeface typeface, String str) {
        // fontName is only used for export fields; the typeface takes effect in the preview on the
        // next draw.
        this.fontName = str;
        this.textPaint.setTypeface(typeface);
        invalidate();
    }

    public int getLedWidth() {
        return this.ledWidth;
    }

    public void setLedHeightClamped(int value) {
        // Values over 512 are replaced with 32; any other value is used as is.
        if (value > 512) {
            this.ledHeight = 32;
        } else {
            this.ledHeight = value;
        }
    }

    public int getLedHeight() {
        return this.ledHeight;
    }

    public int getInformationH() {
        // Both getters return the content size from the latest measureContent, which onDraw runs.
        return this.contentHeight;
    }

    public int getInformationW() {
        return this.contentWidth;
    }

    /**
     * Rebuilds the whole sign bitmap on every draw. It recycles the old bitmap, decides the zones
     * from the flags, lace and text, measures and draws the content, then centers the bitmap in
     * the view. The zone and lace state left behind is what exportProgram serializes.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (this.ledBitmap != null && !this.ledBitmap.isRecycled()) {
            this.ledBitmap.recycle();
        }
        this.colorIndex = this.preferences.getInt("color", 0);
        this.ledBitmap = Bitmap.createBitmap(this.ledWidth, this.ledHeight, Bitmap.Config.ARGB_8888);
        this.ledCanvas = new Canvas();
        this.ledCanvas.setBitmap(this.ledBitmap);
        this.ledCanvas.drawColor(Color.BLACK);
        this.textPaint.setColor(LedConstants.colorAt(this.fontColorIndex));
        this.clockPaint.setColor(LedConstants.colorAt(this.clockColor));
        if (this.clockFlag == 0 && this.timeFlag == 0) {
            this.zoneCount = 1;
        } else {
            this.zoneCount = 2;
        }
        // Vertical text always uses a single zone, which also clears both flags below.
        if (this.vertical) {
            this.zoneCount = 1;
        }
        getLaceBmp();
        int left;
        // Left and right insets apply only when the lace is exactly 8 thick; top and bottom are
        // inset by any thickness. A 128-by-32 sign with an 8-pixel lace gets a 112-by-16 inner
        // area.
        if (this.laceThickness == 8) {
            left = 8;
        } else {
            left = 0;
        }
        int top = this.laceThickness;
        int right;
        if (this.laceThickness == 8) {
            right = this.ledWidth - 8;
        } else {
            right = this.ledWidth;
        }
        int bottom = this.ledHeight - this.laceThickness;
        int innerWidth = right - left;
        int innerHeight = bottom - top;
        if (this.zoneCount == 1) {
            this.zones[0].set(left, top, right, bottom);
            this.clockFlag = 0;
            this.timeFlag = 0;
            this.preferencesEditor.putInt("clockFlag", 0);
            this.preferencesEditor.putInt("timeFlag", 0);
        } else if (this.clockFlag == 1) {
            // The clock zone on the right is as wide as the sign height, or the inner height when
            // the lace is 8. A 128-by-32 sign without lace splits at x 96.
            this.zones[0].set(left, top, innerWidth - (this.laceThickness != 8 ? this.ledHeight : innerHeight), bottom);
            this.zones[1].set(this.zones[0].right, top, this.laceThickness != 8 ? this.ledWidth : right, bottom);
        } else if (this.clockFlag != 2) {
            String[] split = new SimpleDateFormat(this.chineseFormat ? "yyyy\u5e74MM\u6708dd\u65e5 HH\u65f6mm\u5206ss\u79d2 E"
                    : "yyyy-MM-dd HH:mm:ss E").format(new Date()).split(" ");
            int maxWidth = 0;
            for (int k = 0; k < 3; k++) {
                int partWidth = (int) this.clockPaint.measureText(split[k]);
                if (partWidth > maxWidth) {
                    maxWidth = partWidth;
                }
            }
            // The date zone is as wide as the widest of the date, time and weekday text in
            // clockPaint, rounded up to 8.
            if (maxWidth % 8 != 0) {
                maxWidth = (maxWidth / 8 + 1) * 8;
            }
            // The date zone needs an inner height of at least 16 and room for its width plus one
            // text size. With width 128, date width 80 and text size 16, 96 fits. Otherwise the
            // layout falls back to one zone and shows a toast.
            if (innerHeight >= 16 && !(innerWidth < maxWidth + this.textPaint.getTextSize())) {
                if (this.timeFlag == 1) {
                    this.zones[1].set(this.laceThickness == 8 ? right - maxWidth : this.ledWidth - maxWidth, top, right, bottom);
                    this.zones[0].set(left, top, this.zones[1].left, bottom);
                } else if (this.timeFlag == 2) {
                    this.zones[1].set(left, top, maxWidth + left, bottom);
                    this.zones[0].set(this.zones[1].right, top, right, bottom);
                }
            } else {
                this.timeFlag = 0;
                this.preferencesEditor.putInt("timeFlag", 0);
                this.zones[0].set(left, top, right, bottom);
                this.zoneCount = 1;
                Toast.makeText(this.context, com.xb2jianyi.wifiled.R.string.Width_is_too_narrow, Toast.LENGTH_SHORT).show();
            }
        } else {
            // clockFlag 2 puts a square clock zone on the left and shifts the text zone to its
            // right.
            this.zones[1].set(this.laceThickness == 8 ? left : 0, top, this.laceThickness == 8 ? left + innerHeight : this.ledHeight, bottom);
            this.zones[0].set(this.laceThickness == 8 ? left + innerHeight : this.ledHeight, top, right, bottom);
        }
        measureContent();
        // The preview shows only the first page. The clock or date is drawn next, and the lace
        // goes on top last.
        drawTextBlock(this.ledCanvas, (String) this.lines.get(0), this.zones[0], this.displayMode, this.textPaint);
        if (this.clockFlag > 0) {
            drawClock(this.zones[1]);
        }
        if (this.timeFlag > 0) {
            drawDate(this.zones[1]);
        }
        drawLace();
        canvas.drawBitmap(this.ledBitmap, (getWidth() - this.ledBitmap.getWidth()) / 2, (getHeight() - this.ledBitmap.getHeight()) / 2, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Pointer down and up events keep touchCount in step. On move with two or more fingers, a
        // spacing change of more than 1 pixel steps mZoom by 0.1 in that direction, sets a new
        // reference spacing and redraws.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.touchCount = 1;
                break;
            case MotionEvent.ACTION_UP:
                this.touchCount = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchCount >= 2) {
                    this.currentSpacing = fingerSpacing(motionEvent);
                    float delta = this.currentSpacing - this.lastSpacing;
                    if (Math.abs(delta) > 1.0f) {
                        if (delta > 0.0f) {
                            this.mZoom = (float) (this.mZoom + 0.1);
                        } else {
                            this.mZoom = (float) (this.mZoom - 0.1);
                        }
                        if (this.mZoom < 0.25) {
                            this.mZoom = 0.25f;
                        }
                        this.lastSpacing = this.currentSpacing;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.touchCount++;
                this.lastSpacing = fingerSpacing(motionEvent);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.touchCount--;
                break;
            default:
                Log.i("DrawView", "unonoe" + motionEvent.getAction());
                break;
        }
        // Returning true keeps later events of the same gesture coming to this view.
        return true;
    }

    public void setFontBold(boolean isBold) {
        this.textPaint.setFakeBoldText(isBold);
    }

    public void setH(int value) {
        this.ledHeight = value;
    }

    public void setPaintColor(int color) {
        // Only stores the index; onDraw applies it to textPaint on the next draw.
        this.fontColorIndex = color;
    }

    public void setSize(int size) {
        // Maps the size setting to pixels: setting 4 gives 4 * 2 + 8 = 16.
        this.fontSize = size * 2 + 8;
        this.textPaint.setTextSize(size * 2 + 8);
        invalidate();
    }

    public void setText(String value) {
        // When encodeText is set, the text is stored after TextConverter.convert, so measuring and
        // drawing use the converted string.
        if (this.encodeText) {
            this.text = TextConverter.convert(value);
        } else {
            this.text = value;
        }
    }

    public void setType(int fontType) {
        // Settings 0 to 4 choose built-in typefaces. Higher values load a font file named by entry
        // fontType - 5 of MainActivity.fontBackup.
        switch (fontType) {
            case 0:
                this.textPaint.setTypeface(Typeface.DEFAULT);
                break;
            case 1:
                this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                break;
            case 2:
                this.textPaint.setTypeface(Typeface.MONOSPACE);
                break;
            case 3:
                this.textPaint.setTypeface(Typeface.SANS_SERIF);
                break;
            case 4:
                this.textPaint.setTypeface(Typeface.SERIF);
                break;
            default:
                Typeface typeface = Typeface.createFromFile(MainActivity.externalPath + "/" + LedConstants.fontFolder + "/"
                        + ((DownloadItem) MainActivity.fontBackup.get(fontType - 5)).getFileName());
                this.textPaint.setTypeface(typeface);
                break;
        }
        invalidate();
    }

    public void setW(int value) {
        // No clamping or redraw here, unlike setLedWidthClamped.
        this.ledWidth = value;
    }
}
