/*
 * Shows a weather summary screen by turning a semicolon-separated weather message into views built
 * at run time. The message comes from the launching intent's "WEATHER_DETAILS" extra, or from the
 * saved state after recreation, and onSaveInstanceState writes it back under the same key.
 * onCreate reads fixed field positions (city and region, windchill, humidity, sunrise, sunset, a
 * condition code, the current temperature and optional forecast groups). It places them in three
 * stacked tables inside the layout's weathertextViewsLayout container. Temperatures are converted
 * with fahrenheitToCelsius whenever the watch face's static tempToggle flag is set when the views
 * are built.
 */
package com.belrelia.executivewatchfacesilver;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.wearable.view.BoxInsetLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.wearable.Node;

public class WeatherInfoActivity extends Activity {
    private static final String TAG = "DigitalWatchFaceConfig";
    /**
     * The activity itself, handed to every view constructor below so each view is tied to this
     * activity's resources and theme.
     */
    Context context = this;
    Node mNode;
    /**
     * Holds the raw weather message for the life of this instance; onCreate fills it and
     * onSaveInstanceState stores it, so a recreated activity rebuilds the same screen without the
     * intent.
     */
    String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before any findViewById call below, otherwise those lookups
        // return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather);
        final BoxInsetLayout containerView = findViewById(R.id.content);
        // On square screens the start padding is replaced with the content_padding_start
        // dimension, while top, end and bottom keep their current values; round screens keep the
        // padding unchanged.
        containerView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                if (!insets.isRound()) {
                    v.setPaddingRelative(
                            getResources().getDimensionPixelSize(R.dimen.content_padding_start),
                            v.getPaddingTop(),
                            v.getPaddingEnd(),
                            v.getPaddingBottom());
                }
                // Passing the insets on to the view's own handler lets the normal inset handling
                // still run after the padding change.
                return v.onApplyWindowInsets(insets);

            }
        });
        // Reset first so that every branch below leaves message either null or the delivered
        // string.
        message = null;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // With no extras, message stays null and the split below throws
                // NullPointerException, so the launcher must always supply the extra.
                message = null;
            } else {
                message = extras.getString("WEATHER_DETAILS");
            }
        } else {
            // On recreation the saved copy is used and the intent is not read again; this value
            // was written by onSaveInstanceState under the same key.
            message = savedInstanceState.getString("WEATHER_DETAILS");
        }
        // The same message is read two ways, split on spaces here only to test the guard, and
        // split on semicolons below for the data. The guard needs at least two space tokens, and a
        // third whenever the second is 6, or indexing throws ArrayIndexOutOfBoundsException.
        String[] tokens = message.split(" ");
        // Views are built only when the second space-separated token is the integer 6 and the
        // third is not "SET". Any other message leaves the inflated layout as it is. Because ||
        // short-circuits, tokens[2] is read only when the token is 6. A non-numeric second
        // token makes Integer.valueOf throw NumberFormatException.
        if (!(Integer.valueOf(tokens[1]) != 6 || tokens[2].equals("SET"))) {


            // Field positions read below are fixed: 1 city, 2 and 3 the region parts, 4 windchill,
            // 7 humidity, 8 sunrise, 9 sunset, 10 condition code, 11 temperature, and 12 onward
            // the forecast. A message with fewer than 12 fields throws
            // ArrayIndexOutOfBoundsException.
            String[] fields = message.split(";");


            ((TextView) findViewById(R.id.weathertextViewsText)).setText("");
            // INVISIBLE hides the placeholder text but still reserves its space in the layout,
            // unlike GONE.
            findViewById(R.id.weathertextViewsText).setVisibility(View.INVISIBLE);


            {
                LinearLayout linLayout = new LinearLayout(context);
                // Explicit ids are given to the built views; the RelativeLayout BELOW rules at the
                // end locate their anchors by id, so the tables need distinct ones.
                linLayout.setId(65536);
                linLayout.setGravity(Gravity.LEFT);
                linLayout.setHorizontalGravity(Gravity.LEFT);
                linLayout.setOrientation(LinearLayout.VERTICAL);
                // One params object is shared by both text views in this column; full width with
                // wrap height stacks them vertically.
                LinearLayout.LayoutParams linLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linLayoutParam.gravity = Gravity.LEFT;
                // trim removes spaces around each semicolon-separated value, so "; Springfield ;"
                // shows as "Springfield".
                String cityStringVal = fields[1].trim();
                {
                    TextView cityPtr = new TextView(context);

                    cityPtr.setText(cityStringVal);

                    cityPtr.setTextColor(Color.rgb(70, 70, 70));

                    cityPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

                    cityPtr.setGravity(Gravity.LEFT);
                    linLayout.addView(cityPtr, linLayoutParam);
                }
                {
                    // The region line prints field 3 before field 2, joined by a comma, so fields
                    // "A" and "B" at positions 2 and 3 show as "B, A".
                    String stateCountryStringVal = fields[3].trim() + ", " + fields[2].trim();

                    TextView stateCountryPtr = new TextView(context);

                    stateCountryPtr.setText(stateCountryStringVal);

                    stateCountryPtr.setTextColor(Color.rgb(127, 127, 127));

                    stateCountryPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    stateCountryPtr.setGravity(Gravity.LEFT);
                    linLayout.addView(stateCountryPtr, linLayoutParam);
                }

                // Right-aligned column that sits beside the city column in the same table row and
                // holds only the current temperature.
                LinearLayout linLayoutTemperature = new LinearLayout(context);
                linLayoutTemperature.setId(65538);
                linLayoutTemperature.setGravity(Gravity.RIGHT);
                linLayoutTemperature.setHorizontalGravity(Gravity.RIGHT);
                linLayoutTemperature.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams linLayoutParamTemperature = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linLayoutParamTemperature.gravity = Gravity.RIGHT;

                // When the Celsius flag is off the text is shown exactly as sent, but when it is
                // on the value must parse as an integer, so "72.5" throws NumberFormatException.
                String temperatureStringVal = fields[11].trim();

                // Convert to Celsius when selected
                if (AnalogWatchFaceService.tempToggle)
                    temperatureStringVal = String.valueOf(fahrenheitToCelsius(Integer.valueOf(temperatureStringVal)));

                // The degree sign and unit letter are appended after any conversion, so 75 with
                // the flag set shows 24°C and without it 75°F.
                temperatureStringVal += '\u00B0';
                if (AnalogWatchFaceService.tempToggle)
                    temperatureStringVal += "C";
                else temperatureStringVal += "F";

                {
                    TextView temperaturePtr = new TextView(context);

                    temperaturePtr.setText(temperatureStringVal);

                    temperaturePtr.setTextColor(Color.rgb(70, 70, 70));

                    temperaturePtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

                    temperaturePtr.setGravity(Gravity.RIGHT);
                    linLayoutTemperature.addView(temperaturePtr, linLayoutParamTemperature);
                }

                // First of three tables stacked in the container: the title row here, the details
                // row next, and the forecast row last.
                TableLayout weatherTable = new TableLayout(context);
                weatherTable.setId(65537);
                weatherTable.setGravity(Gravity.CENTER);


                TableRow weatherTableTitleDetailsRow = new TableRow(context);
                weatherTableTitleDetailsRow.setGravity(Gravity.CENTER);
                // With a weight sum of 1, the weights .65 and .35 below give the city column 65
                // percent of the row width and the temperature column 35 percent.
                weatherTableTitleDetailsRow.setWeightSum(1);

                TableRow.LayoutParams weatherTableTitleDetailsRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                weatherTableTitleDetailsRowParam.gravity = Gravity.LEFT;
                weatherTableTitleDetailsRowParam.weight = .65f;
                weatherTableTitleDetailsRow.addView(linLayout, weatherTableTitleDetailsRowParam);

                // A fresh params object is needed for the second child because the first one is
                // already held by the city column; reusing it would change that column's weight
                // and gravity too.
                weatherTableTitleDetailsRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                weatherTableTitleDetailsRowParam.gravity = Gravity.RIGHT;
                weatherTableTitleDetailsRowParam.weight = .35f;
                weatherTableTitleDetailsRow.addView(linLayoutTemperature, weatherTableTitleDetailsRowParam);

                TableLayout.LayoutParams weatherTableParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                weatherTableParam.gravity = Gravity.CENTER;
                weatherTable.addView(weatherTableTitleDetailsRow, weatherTableParam);

                // weather details table
                LinearLayout linLayoutWeatherDetails = new LinearLayout(context);
                // Left column of the second table, holding four small text lines of secondary
                // readings.
                linLayoutWeatherDetails.setId(65539);
                linLayoutWeatherDetails.setGravity(Gravity.LEFT);
                linLayoutWeatherDetails.setHorizontalGravity(Gravity.LEFT);
                linLayoutWeatherDetails.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams linLayoutParamWeatherDetails = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linLayoutParamWeatherDetails.gravity = Gravity.LEFT;
                {
                    // Windchill follows the same conversion rule as the current temperature, so it
                    // also throws NumberFormatException for a non-integer value when Celsius is
                    // selected.
                    String windchillStringVal = fields[4].trim();

                    // Convert to Celsius when selected
                    if (AnalogWatchFaceService.tempToggle)
                        windchillStringVal = String.valueOf(fahrenheitToCelsius(Integer.valueOf(windchillStringVal)));

                    windchillStringVal += '\u00B0';
                    if (AnalogWatchFaceService.tempToggle)
                        windchillStringVal += "C";
                    else windchillStringVal += "F";

                    // Each label in this column is padded with spaces to the same 11 characters
                    // ("windchill: ", "humidity:  ", "sunrise:   ", "sunset:    ") so the values
                    // start at the same character position.
                    windchillStringVal = "windchill: " + windchillStringVal;

                    TextView windchillPtr = new TextView(context);

                    windchillPtr.setText(windchillStringVal);

                    windchillPtr.setTextColor(Color.rgb(70, 70, 70));

                    windchillPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    windchillPtr.setGravity(Gravity.LEFT);
                    linLayoutWeatherDetails.addView(windchillPtr, linLayoutParamWeatherDetails);
                }
                {
                    String humidityStringVal = fields[7].trim();

                    // Humidity gets only a percent sign; no conversion applies, so any text in
                    // field 7 is shown as sent.
                    humidityStringVal += '%';

                    humidityStringVal = "humidity:  " + humidityStringVal;

                    TextView humidityPtr = new TextView(context);

                    humidityPtr.setText(humidityStringVal);

                    humidityPtr.setTextColor(Color.rgb(70, 70, 70));

                    humidityPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    humidityPtr.setGravity(Gravity.LEFT);
                    linLayoutWeatherDetails.addView(humidityPtr, linLayoutParamWeatherDetails);
                }
                {
                    // Sunrise and sunset strings are displayed verbatim after trimming; no time
                    // parsing happens, so their format is whatever the sender used.
                    String sunriseStringVal = fields[8].trim();

                    sunriseStringVal = "sunrise:   " + sunriseStringVal;

                    TextView sunrisePtr = new TextView(context);

                    sunrisePtr.setText(sunriseStringVal);

                    sunrisePtr.setTextColor(Color.rgb(70, 70, 70));

                    sunrisePtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    sunrisePtr.setGravity(Gravity.LEFT);
                    linLayoutWeatherDetails.addView(sunrisePtr, linLayoutParamWeatherDetails);
                }
                {
                    String sunsetStringVal = fields[9].trim();

                    sunsetStringVal = "sunset:    " + sunsetStringVal;

                    TextView sunsetPtr = new TextView(context);

                    sunsetPtr.setText(sunsetStringVal);

                    sunsetPtr.setTextColor(Color.rgb(70, 70, 70));

                    sunsetPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                    sunsetPtr.setGravity(Gravity.LEFT);
                    linLayoutWeatherDetails.addView(sunsetPtr, linLayoutParamWeatherDetails);
                }

                // Right column of the details row, holding one square condition icon.
                LinearLayout linLayoutWeatherIcon = new LinearLayout(context);
                linLayoutWeatherIcon.setId(65540);
                linLayoutWeatherIcon.setGravity(Gravity.RIGHT);
                linLayoutWeatherIcon.setHorizontalGravity(Gravity.RIGHT);
                linLayoutWeatherIcon.setOrientation(LinearLayout.VERTICAL);

                float scaleLinLayoutWeatherIcon = context.getResources().getDisplayMetrics().density;
                // Converts 70 dp to pixels by scaling with screen density and adding 0.5 before
                // truncating, which rounds to the nearest pixel; at density 2.0, 70 dp becomes 140
                // px.
                int dpAsPixelsLinLayoutWeatherIcon = (int) (70 * scaleLinLayoutWeatherIcon + 0.5f);
                LinearLayout.LayoutParams linLayoutParamWeatherIcon = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linLayoutParamWeatherIcon.gravity = Gravity.RIGHT;
                // Fixed width and height replace the MATCH_PARENT and WRAP_CONTENT given in the
                // constructor, so the icon is always a 70 dp square.
                linLayoutParamWeatherIcon.width = dpAsPixelsLinLayoutWeatherIcon;
                linLayoutParamWeatherIcon.height = dpAsPixelsLinLayoutWeatherIcon;
                {
                    // Field 10 is parsed as an integer before the switch, so a non-numeric code
                    // throws NumberFormatException rather than falling to the default icon.
                    ImageView conditionCodeImagePtr = new ImageView(context);

                    // Map the weather condition code to an icon
                    switch (Integer.valueOf(fields[10].trim())) {
                        case 31:
                        case 32:
                        case 36:
                            conditionCodeImagePtr.setImageResource(R.drawable.sunny);
                            break;
                        case 29:
                        case 30:
                        case 33:
                        case 34:
                        case 44:
                            conditionCodeImagePtr.setImageResource(R.drawable.fair);
                            break;
                        case 19:
                        case 20:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                            conditionCodeImagePtr.setImageResource(R.drawable.cloudy);
                            break;
                        case 9:
                        case 11:
                        case 12:
                        case 40:
                            conditionCodeImagePtr.setImageResource(R.drawable.rain);
                            break;
                        case 13:
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 41:
                        case 43:
                            conditionCodeImagePtr.setImageResource(R.drawable.snow);
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 37:
                        case 38:
                        case 39:
                        case 45:
                        case 47:
                            conditionCodeImagePtr.setImageResource(R.drawable.thunderstorm);
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 10:
                        case 14:
                        case 35:
                        case 42:
                        case 46:
                            conditionCodeImagePtr.setImageResource(R.drawable.rainandsnow);
                            break;
                        // Any code not listed in a case, including negative values or numbers
                        // above 47, shows the none drawable.
                        default:
                            conditionCodeImagePtr.setImageResource(R.drawable.none);
                            break;
                    }

                    linLayoutWeatherIcon.addView(conditionCodeImagePtr, linLayoutParamWeatherIcon);
                }

                // The details table is anchored below the title table by id, and the forecast
                // table in turn anchors below this id.
                TableLayout weatherDetailsTable = new TableLayout(context);
                weatherDetailsTable.setId(65542);
                weatherDetailsTable.setGravity(Gravity.CENTER);


                TableRow weatherDetailsTableDetailsRow = new TableRow(context);
                weatherDetailsTableDetailsRow.setGravity(Gravity.CENTER);
                // Same 65/35 split as the title row: text details on the left, icon on the right.
                weatherDetailsTableDetailsRow.setWeightSum(1);

                TableRow.LayoutParams weatherDetailsTableDetailsRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                weatherDetailsTableDetailsRowParam.gravity = Gravity.LEFT;
                weatherDetailsTableDetailsRowParam.weight = .65f;
                weatherDetailsTableDetailsRow.addView(linLayoutWeatherDetails, weatherDetailsTableDetailsRowParam);

                weatherDetailsTableDetailsRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                weatherDetailsTableDetailsRowParam.gravity = Gravity.RIGHT;
                weatherDetailsTableDetailsRowParam.weight = .35f;
                weatherDetailsTableDetailsRow.addView(linLayoutWeatherIcon, weatherDetailsTableDetailsRowParam);


                float scaleWeatherDetailsTableLayout = context.getResources().getDisplayMetrics().density;
                // A 5 dp top margin separates the details row from the title row, rounded to
                // pixels the same way as the icon size.
                int dpAsPixelsWeatherDetailsTableLayout = (int) (5 * scaleWeatherDetailsTableLayout + 0.5f);

                TableLayout.LayoutParams weatherDetailsTableParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                weatherDetailsTableParam.gravity = Gravity.CENTER;
                weatherDetailsTableParam.topMargin = dpAsPixelsWeatherDetailsTableLayout;

                weatherDetailsTable.addView(weatherDetailsTableDetailsRow, weatherDetailsTableParam);

                // The forecast table is created even when there is no forecast, but it is filled
                // and attached only when the message has at least 16 fields, one full group past
                // index 12.
                TableLayout forecastTable = new TableLayout(context);
                forecastTable.setId(65636);
                forecastTable.setGravity(Gravity.CENTER);
                if (fields.length >= 16) {
                    // Forecast entries follow index 12 in groups of four: condition code, day, high, low
                    float numberOfColumns = (Math.min(fields.length, 32) - 12) / 4f;
                    TableRow forecastRow = new TableRow(context);
                    forecastRow.setGravity(Gravity.CENTER);
                    forecastRow.setWeightSum(1);

                    TableRow.LayoutParams forecastRowParam = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                    // Every forecast cell gets the same weight, the reciprocal of the column
                    // count, so cells share the row equally. For 20 fields, (20 - 12) / 4 gives 2
                    // columns of weight 0.5; 32 or more fields give 5 columns of 0.2.
                    float forecastRowWeight = 1f / numberOfColumns;
                    forecastRowParam.gravity = Gravity.CENTER;
                    forecastRowParam.weight = forecastRowWeight;
                    int forecastTotalLength = fields.length;
                    // At most five groups, indices 12 through 31, are shown; fields from 32 on are
                    // not read.
                    if (forecastTotalLength > 32) forecastTotalLength = 32;
                    // Each step reads fields i through i + 3, so the field count past 12 must be a
                    // multiple of four. With 18 fields the second pass reads fields[18] and throws
                    // ArrayIndexOutOfBoundsException.
                    for (int i = 12; i < forecastTotalLength; i = i + 4) {
                        LinearLayout linLayoutForecast = new LinearLayout(context);
                        // Ids grow with i, giving 65558 up to 65574 for the five possible groups,
                        // all distinct from the fixed ids of the tables and columns.
                        linLayoutForecast.setId(65546 + i);
                        linLayoutForecast.setGravity(Gravity.CENTER);
                        linLayoutForecast.setHorizontalGravity(Gravity.CENTER);
                        linLayoutForecast.setOrientation(LinearLayout.VERTICAL);
                        linLayoutParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        linLayoutParam.gravity = Gravity.CENTER;
                        {
                            // Within a group the display order differs from the field order: day
                            // (i + 1) first, then high (i + 2), low (i + 3), and the icon for the
                            // code at i last.
                            String forecastDayStringVal = fields[i + 1].trim();

                            TextView forecastDayPtr = new TextView(context);

                            forecastDayPtr.setText(forecastDayStringVal);

                            forecastDayPtr.setTextColor(Color.rgb(70, 70, 70));

                            forecastDayPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                            forecastDayPtr.setGravity(Gravity.CENTER);
                            linLayoutForecast.addView(forecastDayPtr, linLayoutParam);
                        }
                        {
                            String highStringVal = fields[i + 2].trim();

                            // Forecast highs and lows follow the same Celsius flag as the current
                            // temperature, so a non-integer value throws NumberFormatException
                            // only when Celsius is selected.
                            if (AnalogWatchFaceService.tempToggle)
                                highStringVal = String.valueOf(fahrenheitToCelsius(Integer.valueOf(highStringVal)));

                            // Forecast values get only the degree sign, without a C or F letter,
                            // which keeps the narrow cells short.
                            highStringVal += '\u00B0';

                            TextView highPtr = new TextView(context);

                            highPtr.setText(highStringVal);

                            highPtr.setTextColor(Color.rgb(70, 70, 70));

                            highPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                            highPtr.setGravity(Gravity.CENTER);
                            linLayoutForecast.addView(highPtr, linLayoutParam);
                        }
                        {
                            String lowStringVal = fields[i + 3].trim();

                            if (AnalogWatchFaceService.tempToggle)
                                lowStringVal = String.valueOf(fahrenheitToCelsius(Integer.valueOf(lowStringVal)));

                            lowStringVal += '\u00B0';

                            TextView lowPtr = new TextView(context);

                            lowPtr.setText(lowStringVal);

                            lowPtr.setTextColor(Color.rgb(70, 70, 70));

                            lowPtr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                            lowPtr.setGravity(Gravity.CENTER);
                            linLayoutForecast.addView(lowPtr, linLayoutParam);
                        }
                        {
                            float scaleLinLayoutForecast = context.getResources().getDisplayMetrics().density;
                            // Forecast icons are 28 dp squares, 56 px at density 2.0, much smaller
                            // than the 70 dp current-condition icon.
                            int dpAsPixelsLinLayoutForecast = (int) (28 * scaleLinLayoutForecast + 0.5f);
                            LinearLayout.LayoutParams linLayoutForecastWeatherImageParam = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            linLayoutForecastWeatherImageParam.gravity = Gravity.CENTER;
                            linLayoutForecastWeatherImageParam.width = dpAsPixelsLinLayoutForecast;
                            linLayoutForecastWeatherImageParam.height = dpAsPixelsLinLayoutForecast;

                            ImageView conditionCodeImagePtr = new ImageView(context);

                            // Uses the same code-to-drawable table as the current condition,
                            // applied to the group's code field at index i.
                            switch (Integer.valueOf(fields[i].trim())) {
                                case 31:
                                case 32:
                                case 36:
                                    conditionCodeImagePtr.setImageResource(R.drawable.sunny);
                                    break;
                                case 29:
                                case 30:
                                case 33:
                                case 34:
                                case 44:
                                    conditionCodeImagePtr.setImageResource(R.drawable.fair);
                                    break;
                                case 19:
                                case 20:
                                case 21:
                                case 22:
                                case 23:
                                case 24:
                                case 25:
                                case 26:
                                case 27:
                                case 28:
                                    conditionCodeImagePtr.setImageResource(R.drawable.cloudy);
                                    break;
                                case 9:
                                case 11:
                                case 12:
                                case 40:
                                    conditionCodeImagePtr.setImageResource(R.drawable.rain);
                                    break;
                                case 13:
                                case 15:
                                case 16:
                                case 17:
                                case 18:
                                case 41:
                                case 43:
                                    conditionCodeImagePtr.setImageResource(R.drawable.snow);
                                    break;
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 37:
                                case 38:
                                case 39:
                                case 45:
                                case 47:
                                    conditionCodeImagePtr.setImageResource(R.drawable.thunderstorm);
                                    break;
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 10:
                                case 14:
                                case 35:
                                case 42:
                                case 46:
                                    conditionCodeImagePtr.setImageResource(R.drawable.rainandsnow);
                                    break;
                                default:
                                    conditionCodeImagePtr.setImageResource(R.drawable.none);
                                    break;
                            }
                            linLayoutForecast.addView(conditionCodeImagePtr, linLayoutForecastWeatherImageParam);
                        }


                        // All cells share one params object, so every cell gets the same weight
                        // and centering.
                        forecastRow.addView(linLayoutForecast, forecastRowParam);
                    }

                    float scaleForecastTableLayout = context.getResources().getDisplayMetrics().density;
                    // A 2 dp top margin separates the forecast row from the details table above
                    // it.
                    int dpAsPixelsForecastTableLayout = (int) (2 * scaleForecastTableLayout + 0.5f);

                    TableLayout.LayoutParams forecastTableParam = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                    forecastTableParam.gravity = Gravity.CENTER;
                    forecastTableParam.topMargin = dpAsPixelsForecastTableLayout;

                    forecastTable.addView(forecastRow, forecastTableParam);
                }

                // The container must be a RelativeLayout for this cast to succeed; the title table
                // is pinned to its top.
                RelativeLayout.LayoutParams weatherTableParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                weatherTableParam1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ((RelativeLayout) findViewById(R.id.weathertextViewsLayout)).addView(weatherTable, weatherTableParam1);

                RelativeLayout.LayoutParams weatherDetailsTableParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // BELOW resolves through getId, so this rule depends on the id set on weatherTable
                // earlier.
                weatherDetailsTableParam1.addRule(RelativeLayout.BELOW, weatherTable.getId());
                ((RelativeLayout) findViewById(R.id.weathertextViewsLayout)).addView(weatherDetailsTable, weatherDetailsTableParam1);

                // Uses the same 16-field test as the filling step, so an empty forecast table is
                // never added.
                if (fields.length >= 16) {
                    RelativeLayout.LayoutParams forecastTableParam1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    forecastTableParam1.addRule(RelativeLayout.BELOW, weatherDetailsTable.getId());
                    ((RelativeLayout) findViewById(R.id.weathertextViewsLayout)).addView(forecastTable, forecastTableParam1);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw message so the next onCreate can rebuild the whole screen from it.
        outState.putString("WEATHER_DETAILS", message);
    }

    @Override
    protected void onStart() {
        // Only delegates to the superclass; nothing is started here.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Only delegates to the superclass; nothing is released here.
        super.onStop();
    }

    private int fahrenheitToCelsius(int fahrenheit) {
        // Applies (F - 32) / 1.8 in float and rounds to the nearest int. For example, 75 gives
        // 23.89, which becomes 24; 33 gives 0.56, which becomes 1; and -40 stays -40.
        return Math.round((fahrenheit - 32) / 1.8f);
    }
}
