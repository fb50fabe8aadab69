/*
 * Holds the parameters of an audio/flac stream, along with an optional SeekTable and u_2 metadata.
 * The values are either read from a byte array through an A_2 reader or passed in directly. Both
 * constructors derive sampleRateCode and bitsPerSampleCode from the static lookups, so the codes
 * always follow the stored rate and depth. Every field is final, so withSeekTable,
 * withVorbisComments and withMetadata each return a new instance that carries over the other
 * fields. getFormat and the size, duration and sample helpers compute their results from these
 * fields.
 */
package app.audio;

import j1.o_2;
import j1.u_2;
import m1.A_2;
import m1.O_2;

import java.util.Collections;
import java.util.List;

public final class FlacStreamInfo {

  public final int minBlockSize;
  public final int maxBlockSize;
  public final int minFrameSize;
  public final int maxFrameSize;
  public final int sampleRate;
  /**
   * -1 when sampleRate is not one of the eleven rates listed in getSampleRateCode.
   */
  public final int sampleRateCode;
  public final int channels;
  public final int bitsPerSample;
  /**
   * -1 unless bitsPerSample is 8, 12, 16, 20, 24 or 32.
   */
  public final int bitsPerSampleCode;
  /**
   * Zero makes getDurationUs return its negative sentinel instead of a duration.
   */
  public final long totalSamples;
  public final SeekTable seekTable;
  /**
   * Null here makes mergeMetadata return its argument unchanged.
   */
  public final u_2 metadata;

  /**
   * Construct an instance parsed from the given scratch array.
   *
   * @param data A scratch array containing the data to parse.
   * @param offset The byte offset at which the stream info data starts.
   */
  public FlacStreamInfo(byte[] data, int offset) {
    A_2 scratch = new A_2(data);
    // The offset is given in bytes but p receives offset * 8; for example, offset 4 passes 32.
    scratch.p(offset * 8);
    minBlockSize = scratch.h(16);
    maxBlockSize = scratch.h(16);
    minFrameSize = scratch.h(24);
    maxFrameSize = scratch.h(24);
    sampleRate = scratch.h(20);
    sampleRateCode = getSampleRateCode(sampleRate);
    // channels and bitsPerSample both store the value from h plus one, so a raw 0 means 1 channel
    // and a raw 15 means 16 bits.
    channels = scratch.h(3) + 1;
    bitsPerSample = scratch.h(5) + 1;
    // This must come after bitsPerSample is assigned, because it reads this.bitsPerSample.
    bitsPerSampleCode = getBitsPerSampleCode(this.bitsPerSample);
    totalSamples = scratch.j(36);
    // This constructor never sets a seek table or metadata; callers add them later through the
    // with methods.
    seekTable = null;
    metadata = null;
  }

  /**
   * For example, 44100 gives 9 and 88200 gives 1, while an unlisted rate such as 11025 gives -1;
   * the codes do not rise with the rate.
   */
  public static int getSampleRateCode(int sampleRate) {
    switch (sampleRate) {
      case 8000: return 4;
      case 16000: return 5;
      case 22050: return 6;
      case 24000: return 7;
      case 32000: return 8;
      case 44100: return 9;
      case 48000: return 10;
      case 88200: return 1;
      case 96000: return 11;
      case 176400: return 2;
      case 192000: return 3;
      default: return -1;
    }
  }

  /**
   * For example, 16 gives 4 and 24 gives 6, while any other depth, such as 10, gives -1.
   */
  public static int getBitsPerSampleCode(int bitsPerSample) {
    switch (bitsPerSample) {
      case 8: return 1;
      case 12: return 2;
      case 16: return 4;
      case 20: return 5;
      case 24: return 6;
      case 32: return 7;
      default: return -1;
    }
  }

  /**
   * The codes are derived here rather than taken as parameters, so they cannot disagree with
   * sampleRate and bitsPerSample.
   */
  public FlacStreamInfo(
      int minBlockSize,
      int maxBlockSize,
      int minFrameSize,
      int maxFrameSize,
      int sampleRate,
      int channels,
      int bitsPerSample,
      long totalSamples,
      SeekTable seekTable,
      u_2 metadata) {
    this.minBlockSize = minBlockSize;
    this.maxBlockSize = maxBlockSize;
    this.minFrameSize = minFrameSize;
    this.maxFrameSize = maxFrameSize;
    this.sampleRate = sampleRate;
    this.sampleRateCode = getSampleRateCode(sampleRate);
    this.channels = channels;
    this.bitsPerSample = bitsPerSample;
    this.bitsPerSampleCode = getBitsPerSampleCode(bitsPerSample);
    this.totalSamples = totalSamples;
    this.seekTable = seekTable;
    this.metadata = metadata;
  }

  /**
   * The receiver keeps its own seekTable; only the returned instance has the new one.
   */
  public FlacStreamInfo withSeekTable(SeekTable seekTable) {
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        metadata);
  }

  /**
   * The comments pass through MetadataUtil.parseComments and then mergeMetadata, so any stored
   * metadata is combined with them rather than replaced.
   */
  public FlacStreamInfo withVorbisComments(List vorbisComments) {
    u_2 vorbisMetadata = MetadataUtil.parseComments(vorbisComments);
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        mergeMetadata(vorbisMetadata));
  }

  /**
   * Wraps entries in a new u_2 and merges it the same way withVorbisComments does.
   */
  public FlacStreamInfo withMetadata(List entries) {
    u_2 metadata = mergeMetadata(new u_2(entries));
    return new FlacStreamInfo(
        minBlockSize,
        maxBlockSize,
        minFrameSize,
        maxFrameSize,
        sampleRate,
        channels,
        bitsPerSample,
        totalSamples,
        seekTable,
        metadata);
  }

  public long getApproxBytesPerFrame() {
    long approxBytesPerFrame;
    long tailSize;
    if (maxFrameSize > 0) {
      // The midpoint of min and max, plus 1; for example, min 2000 and max 8000 give 5001. The
      // long cast before adding keeps the sum from overflowing int.
      approxBytesPerFrame = ((long) maxFrameSize + minFrameSize) / 2;
      tailSize = 1;
    } else {
      // Falls back to 4096 unless the block size is fixed and positive.
      long blockSize =
          minBlockSize == maxBlockSize && minBlockSize > 0 ? minBlockSize : 4096;
      // For example, 4096 samples with 2 channels at 16 bits give 4096*2*16/8 = 16384, plus 64 =
      // 16448.
      approxBytesPerFrame =
          (blockSize * channels * bitsPerSample) / 8;
      tailSize = 64;
    }
    return approxBytesPerFrame + tailSize;
  }

  public long getDurationUs() {
    if (totalSamples == 0) {
      return -9223372036854775807L;
    }
    // Multiplying before dividing keeps precision; for example, 441000 samples at 44100 Hz give
    // 10000000 µs.
    return totalSamples * 1000000L / sampleRate;
  }

  /**
   * Returns the format corresponding to this stream info.
   *
   * @param streamMarkerAndInfoBlock Bytes used as the format's initialization data; byte 4 is
   *     modified.
   * @param containerMetadata Container metadata.
   * @return The format of this stream.
   */
  public o_2 getFormat(byte[] streamMarkerAndInfoBlock, u_2 containerMetadata) {
    // Set the high bit of the block header byte.
    streamMarkerAndInfoBlock[4] = (byte) 0x80;

    // A non-positive maxFrameSize is passed to o0 as -1.
    int maxSize = maxFrameSize <= 0 ? -1 : maxFrameSize;
    u_2 metadata = mergeMetadata(containerMetadata);

    return new o_2.b_2()
        .y0("audio/flac")
        .o0(maxSize)
        .T(channels)
        .z0(sampleRate)
        .s0(O_2.i0(bitsPerSample))
        .k0(Collections.singletonList(streamMarkerAndInfoBlock))
        .r0(metadata)
        .P();
  }

  public u_2 mergeMetadata(u_2 extraMetadata) {
    // With no stored metadata the argument is returned as is, even if it is null; otherwise the
    // stored metadata's b is called with it.
    return metadata == null ? extraMetadata : metadata.b(extraMetadata);
  }

  public long getSampleNumber(long timeUs) {
    // Converts microseconds to a sample index before handing it to O_2.p with 0 and totalSamples -
    // 1; for example, 2000000 µs at 44100 Hz gives 88200.
    return O_2.p(timeUs * sampleRate / 1000000L, 0L, totalSamples - 1L);
  }

  public static class SeekTable {

    public final long[] sampleNumbers;
    public final long[] offsets;

    /**
     * Keeps the given arrays themselves, not copies.
     */
    public SeekTable(long[] sampleNumbers, long[] offsets) {
      this.sampleNumbers = sampleNumbers;
      this.offsets = offsets;
    }
  }
}
