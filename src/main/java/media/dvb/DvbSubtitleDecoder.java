/*
 * Decodes DVB subtitle samples by passing each buffer to a single DvbParser, whose two page ids
 * come from the initialization data, and wraps the parser's result in a DvbSubtitle.
 */
package media.dvb;

import util.ParsableByteArray;

import java.util.List;

import subtitle.SimpleSubtitleDecoder;
import subtitle.SubtitleOutput;

public final class DvbSubtitleDecoder extends SimpleSubtitleDecoder {

    public final DvbParser dvbParser;

    /**
     * An empty list makes list.get(0) throw, so construction needs at least one initialization
     * entry.
     */
    public DvbSubtitleDecoder(List<byte[]> list) {
        super("DvbDecoder");
        // Only the first initialization entry is read; its first two 16-bit values feed the
        // parser, in order.
        ParsableByteArray parsableByteArray = new ParsableByteArray(list.get(0));
        int subtitlePageId = parsableByteArray.readUnsignedShort();
        int ancillaryPageId = parsableByteArray.readUnsignedShort();
        this.dvbParser = new DvbParser(subtitlePageId, ancillaryPageId);
    }

    @Override
    public SubtitleOutput decode(byte[] data, int length, boolean reset) {
        // Resetting before parsing means this buffer, not the next one, is the first parsed from
        // cleared parser state.
        if (reset) {
            this.dvbParser.reset();
        }
        return new DvbSubtitle(this.dvbParser.parse(data, length));
    }
}
