/*
 * Particle emitter settings read from a JSON object. Each annotated field is filled by the
 * inherited JsonModel parser from the key in its JsonKey, parse only hands its object to
 * parseJson, and the getters return the stored values unchanged. The one derived value comes from
 * parseColorRamps, which decodes the colorRamps text into a table each time it is called, with no
 * caching.
 */
package com.lorvara.spotter.datacenter;

import java.lang.reflect.Array;

import com.lorvara.callback.JsonKey;
import com.lorvara.callback.JsonModel;
import com.lorvara.util.FormatUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParticleConfig extends JsonModel {
    /**
     * Keys end in a lower-case x or y while the field names use upper case, so the mapping rests
     * on the annotation alone. Before parsing, every numeric field is 0 and the strings are null.
     */
    @JsonKey(key = "sourcePositionx")
    double sourcePositionX;
    @JsonKey(key = "sourcePositiony")
    double sourcePositionY;
    @JsonKey(key = "sourcePositionVariancex")
    double sourcePositionVarianceX;
    @JsonKey(key = "sourcePositionVariancey")
    double sourcePositionVarianceY;
    @JsonKey(key = "gravityx")
    double gravityX;
    @JsonKey(key = "gravityy")
    double gravityY;
    /**
     * Stored as given; nothing here loads or checks the file.
     */
    @JsonKey(key = "textureFileName")
    String textureFileName;
    /**
     * Raw text that parseColorRamps URL-decodes and reads as a JSON array of three-element arrays.
     */
    @JsonKey(key = "colorRamps")
    String colorRamps;

    @JsonKey(key = "angle")
    double angle;
    @JsonKey(key = "angleVariance")
    double angleVariance;
    @JsonKey(key = "speed")
    double speed;
    @JsonKey(key = "speedVariance")
    double speedVariance;
    @JsonKey(key = "rotationStart")
    double rotationStart;
    @JsonKey(key = "rotationStartVariance")
    double rotationStartVariance;
    @JsonKey(key = "rotationEnd")
    double rotationEnd;
    @JsonKey(key = "rotationEndVariance")
    double rotationEndVariance;

    @JsonKey(key = "tangentialAcceleration")
    double tangentialAcceleration;
    @JsonKey(key = "tangentialAccelVariance")
    double tangentialAccelVariance;
    @JsonKey(key = "radialAccelVariance")
    double radialAccelVariance;
    @JsonKey(key = "radialAcceleration")
    double radialAcceleration;

    @JsonKey(key = "particleLifespan")
    double particleLifespan;
    @JsonKey(key = "particleLifespanVariance")
    double particleLifespanVariance;

    @JsonKey(key = "startColorAlpha")
    double startColorAlpha;
    @JsonKey(key = "startColorRed")
    double startColorRed;
    @JsonKey(key = "startColorGreen")
    double startColorGreen;
    @JsonKey(key = "startColorBlue")
    double startColorBlue;

    /**
     * This is the double-typed field for this key; the int field startParticleSizeVarianceInt
     * below carries the same annotation.
     */
    @JsonKey(key = "startParticleSizeVariance")
    double startParticleSizeVariance;
    @JsonKey(key = "startColorVarianceRed")
    double startColorVarianceRed;
    @JsonKey(key = "startColorVarianceGreen")
    double startColorVarianceGreen;
    @JsonKey(key = "startColorVarianceBlue")
    double startColorVarianceBlue;
    @JsonKey(key = "startColorVarianceAlpha")
    double startColorVarianceAlpha;

    @JsonKey(key = "finishColorAlpha")
    double finishColorAlpha;
    @JsonKey(key = "finishColorRed")
    double finishColorRed;
    @JsonKey(key = "finishColorGreen")
    double finishColorGreen;
    @JsonKey(key = "finishColorBlue")
    double finishColorBlue;

    @JsonKey(key = "finishColorVarianceAlpha")
    double finishColorVarianceAlpha;
    @JsonKey(key = "finishColorVarianceRed")
    double finishColorVarianceRed;
    @JsonKey(key = "finishColorVarianceGreen")
    double finishColorVarianceGreen;
    @JsonKey(key = "finishColorVarianceBlue")
    double finishColorVarianceBlue;

    @JsonKey(key = "startParticleSize")
    int startParticleSize;
    /**
     * Carries the same key as the double startParticleSizeVariance field above.
     * getStartParticleSizeVarianceInt returns this int field, and getStartParticleSizeVariance
     * returns the double.
     */
    @JsonKey(key = "startParticleSizeVariance")
    int startParticleSizeVarianceInt;
    @JsonKey(key = "finishParticleSize")
    int finishParticleSize;
    @JsonKey(key = "finishParticleSizeVariance")
    int finishParticleSizeVariance;

    /**
     * These three and the four particle-size fields are parsed as ints, and every other numeric
     * field is a double.
     */
    @JsonKey(key = "maxParticles")
    int maxParticles;
    @JsonKey(key = "blendFuncSource")
    int blendFuncSource;
    @JsonKey(key = "blendFuncDestination")
    int blendFuncDestination;

    public double getAngle() {
        return angle;
    }

    public double getAngleVariance() {
        return angleVariance;
    }

    public double getStartColorAlpha() {
        return startColorAlpha;
    }

    public double getStartColorRed() {
        return startColorRed;
    }

    public double getStartColorGreen() {
        return startColorGreen;
    }

    public double getStartColorBlue() {
        return startColorBlue;
    }

    public double getStartParticleSizeVariance() {
        return startParticleSizeVariance;
    }

    public double getStartColorVarianceRed() {
        return startColorVarianceRed;
    }

    public double getStartColorVarianceGreen() {
        return startColorVarianceGreen;
    }

    public double getStartColorVarianceBlue() {
        return startColorVarianceBlue;
    }

    public double getFinishColorAlpha() {
        return finishColorAlpha;
    }

    public double getFinishColorRed() {
        return finishColorRed;
    }

    public double getFinishColorGreen() {
        return finishColorGreen;
    }

    public double getFinishColorBlue() {
        return finishColorBlue;
    }

    public double getStartColorVarianceAlpha() {
        return startColorVarianceAlpha;
    }

    // the renderer hands in the plist read as JSON
    public void parse(JSONObject plist) {
        // Adds nothing to parseJson, so the plist keys must already match the JsonKey names for
        // any field to be filled.
        parseJson(plist);
    }

    public double getFinishColorVarianceAlpha() {
        return finishColorVarianceAlpha;
    }

    public double getFinishColorVarianceRed() {
        return finishColorVarianceRed;
    }

    public double getFinishColorVarianceGreen() {
        return finishColorVarianceGreen;
    }

    public double getFinishColorVarianceBlue() {
        return finishColorVarianceBlue;
    }

    public int getStartParticleSize() {
        return startParticleSize;
    }

    /**
     * Int-typed value stored under the same key as getStartParticleSizeVariance.
     */
    public int getStartParticleSizeVarianceInt() {
        return startParticleSizeVarianceInt;
    }

    public int getFinishParticleSize() {
        return finishParticleSize;
    }

    public int getFinishParticleSizeVariance() {
        return finishParticleSizeVariance;
    }

    public int getMaxParticles() {
        return maxParticles;
    }

    public double getGravityX() {
        return gravityX;
    }

    public double getGravityY() {
        return gravityY;
    }

    public double getParticleLifespan() {
        return particleLifespan;
    }

    public double getParticleLifespanVariance() {
        return particleLifespanVariance;
    }

    public double getRadialAccelVariance() {
        return radialAccelVariance;
    }

    public double getRadialAcceleration() {
        return radialAcceleration;
    }

    public double getRotationStart() {
        return rotationStart;
    }

    public double getRotationStartVariance() {
        return rotationStartVariance;
    }

    public double getRotationEnd() {
        return rotationEnd;
    }

    public double getRotationEndVariance() {
        return rotationEndVariance;
    }

    public double getSourcePositionX() {
        return sourcePositionX;
    }

    public double getSourcePositionVarianceX() {
        return sourcePositionVarianceX;
    }

    public double getSourcePositionY() {
        return sourcePositionY;
    }

    public double getSourcePositionVarianceY() {
        return sourcePositionVarianceY;
    }

    public double getSpeed() {
        return speed;
    }

    public double getSpeedVariance() {
        return speedVariance;
    }

    public double getTangentialAcceleration() {
        return tangentialAcceleration;
    }

    public double getTangentialAccelVariance() {
        return tangentialAccelVariance;
    }

    public String getTextureFileName() {
        return textureFileName;
    }

    public int getBlendFuncSource() {
        return blendFuncSource;
    }

    public int getBlendFuncDestination() {
        return blendFuncDestination;
    }

    public String getColorRamps() {
        return colorRamps;
    }

    /**
     * Builds a table with one row per ramp entry and 5 columns. Columns 0 to 2 are red, green and
     * blue scaled to 0..1 from a hex string, and columns 3 and 4 copy the entry's second and third
     * values. Returns null when the decoded array is empty or when any step throws, for example on
     * null text, malformed JSON or a bad hex value.
     */
    public float[][] parseColorRamps() {
        try {
            JSONArray rampArray = new JSONArray(FormatUtil.urlDecode(getColorRamps()));
            int rampCount = rampArray.length();
            if (rampCount > 0) {
                // Same shape as new float[rampCount][5]; every cell starts at 0.
                float[][] rampData = (float[][]) Array.newInstance(float.class, new int[]{rampCount, 5});
                for (int i = 0; i < rampCount; i++) {
                    JSONArray ramp = rampArray.optJSONArray(i);
                    // An entry that is not a three-element array is skipped, so its row stays all
                    // zeros.
                    if (ramp != null && ramp.length() == 3) {
                        // Base-16 parse. Eight digits such as FFFFFFFF exceed the int range and
                        // throw, which makes the whole method return null.
                        int color = Integer.parseInt(ramp.optString(0), 16);
                        // For "FF8000", color is 16744448. Red is 16744448 >> 16 = 255, giving
                        // 1.0. Green is 65408 % 256 = 128, giving about 0.502. Blue is 0.
                        rampData[i][0] = ((float) (color >> 16)) / 255.0f;
                        rampData[i][1] = ((float) ((color >> 8) % 256)) / 255.0f;
                        rampData[i][2] = ((float) (color % 256)) / 255.0f;
                        // optDouble gives NaN for a value that is not numeric.
                        rampData[i][3] = (float) ramp.optDouble(1);
                        rampData[i][4] = (float) ramp.optDouble(2);
                    }
                }
                return rampData;
            }
        } catch (Exception ignored) {
        }
        // Reached when the ramp array is empty and after any caught exception.
        return null;
    }
}
