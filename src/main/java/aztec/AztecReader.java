/*
 * Decodes an Aztec symbol from a binary bitmap by running detection and then decoding, making a
 * second pass with detect(true) when the first pass gives no result. A successful pass supplies
 * both the corner points and the decoder output. The points are reported to an optional point
 * callback from the hints, and everything is packed into a Result with byte segment, error
 * correction level and symbology identifier metadata. The reader keeps no state, so reset does
 * nothing and the two-argument decode passes null hints.
 */
package aztec;

import java.util.List;
import java.util.Map;

import com.google.zxing.aztec.decoder.Decoder;
import com.google.zxing.aztec.detector.Detector;
import com.google.zxing.aztec.AztecDetectorResult;
import com.google.zxing.common.DecoderResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public final class AztecReader implements Reader {


    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints)
            throws NotFoundException, FormatException {
        Detector detector = new Detector(image.getBlackMatrix());
        // Stays null until a pass decodes fully; the retry below depends on this value, not on
        // which exception was caught.
        DecoderResult decoderResult = null;
        ResultPoint[] points = null;

        NotFoundException notFoundException = null;
        FormatException formatException = null;
        try {
            AztecDetectorResult detectorResult = detector.detect(false);
            points = detectorResult.getPoints();
            decoderResult = new Decoder().decode(detectorResult);
        } catch (NotFoundException e) {
            notFoundException = e;
        } catch (FormatException e) {
            formatException = e;
        }
        // Retry once with detect(true); if that fails too, rethrow the first failure.
        if (decoderResult == null) {
            try {
                AztecDetectorResult detectorResult = detector.detect(true);
                points = detectorResult.getPoints();
                decoderResult = new Decoder().decode(detectorResult);
            } catch (NotFoundException | FormatException e) {
                if (notFoundException != null) {
                    throw notFoundException;
                }
                if (formatException != null) {
                    throw formatException;
                }
                throw e;
            }
        }

        if (hints != null) {
            // The hint value is cast without a type check, so it must be a ResultPointCallback.
            ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
            if (rpcb != null) {
                // points is non-null here because the same pass that set decoderResult also
                // assigned it.
                for (ResultPoint point : points) {
                    rpcb.foundPossibleResultPoint(point);
                }
            }
        }

        Result result = new Result(decoderResult.getText(), decoderResult.getRawBytes(), decoderResult.getNumBits(),
                points, BarcodeFormat.AZTEC, System.currentTimeMillis());

        List<byte[]> byteSegments = decoderResult.getByteSegments();
        if (byteSegments != null) {
            result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, byteSegments);
        }
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        // The modifier is appended to the fixed prefix, so a modifier of 0 gives ]z0.
        String symbologyIdentifier = "]z" + decoderResult.getSymbologyModifier();
        result.putMetadata(ResultMetadataType.SYMBOLOGY_IDENTIFIER, symbologyIdentifier);

        return result;
    }

    @Override
    public Result decode(BinaryBitmap image)
            throws NotFoundException, FormatException {
        return decode(image, null);
    }

    @Override
    public void reset() {
    }

}
