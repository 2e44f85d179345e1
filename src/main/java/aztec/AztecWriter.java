/*
 * Turns text into an Aztec symbol and scales it into a bitmap of at least the requested size. The
 * hint-based encode reads charset, error correction percent and layer count from the hints and
 * hands them to encodeWithCharset. That method rejects any format other than AZTEC, runs the
 * encoder and passes the symbol to renderMatrix for integer scaling and centring.
 */
package aztec;

import java.nio.charset.Charset;
import java.util.Map;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

public final class AztecWriter implements Writer {

    public static BitMatrix encodeWithCharset(String contents,
                                              BarcodeFormat format,
                                              int width,
                                              int height,
                                              Charset charset,
                                              int eccPercent,
                                              int layers) {
        if (format != BarcodeFormat.AZTEC) {
            throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
        }
        AztecCode aztec = Encoder.encode(contents, eccPercent, layers, charset);
        return renderMatrix(aztec, width, height);
    }

    public static BitMatrix renderMatrix(AztecCode matrix, int width, int height) {
        BitMatrix input = matrix.getMatrix();
        // An encoder result without a matrix cannot be rendered.
        if (input == null) {
            throw new IllegalStateException();
        }
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        // A requested size smaller than the symbol is raised to the symbol size, which gives a
        // scale of 1 with no padding.
        int outputWidth = Math.max(width, inputWidth);
        int outputHeight = Math.max(height, inputHeight);

        // Example: a 15x15 symbol into 100x50 gives multiple min(6, 3) = 3, leftPadding (100 - 45)
        // / 2 = 27 and topPadding (50 - 45) / 2 = 2; an odd leftover puts the extra pixel on the
        // right or bottom.
        int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
        int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
        int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);

        for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) {
            for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) {
                if (input.get(inputX, inputY)) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height,
                            Map<EncodeHintType, ?> hints) {
        Charset charset = null;
        // Defaults used when no hints are given
        int eccPercent = 33;
        int layers = 0;
        // When hints are present but a key is missing, the matching default stays in force.
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.CHARACTER_SET)) {
                // Hint values are read through toString, so an Integer or a String both parse; a
                // malformed number throws NumberFormatException, and an unknown charset name
                // throws from Charset.forName.
                charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
            }
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                eccPercent = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) {
                layers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
            }
        }
        return encodeWithCharset(contents, format, width, height, charset, eccPercent, layers);
    }

    @Override
    public BitMatrix encode(String contents,
                            BarcodeFormat format,
                            int width,
                            int height) {
        return encode(contents, format, width, height, null);
    }
}
