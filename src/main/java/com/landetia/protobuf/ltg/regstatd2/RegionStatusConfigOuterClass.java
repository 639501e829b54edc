/*
 * Defines an immutable message of eight optional settings, each held as a library wrapper message
 * (Int32Value, FloatValue or StringValue) so an unset setting differs from one set to zero or
 * empty. Bytes come in through the static parse methods, which hand a CodedInputStream to PARSER
 * and on to the private parsing constructor; writeTo and getSerializedSize walk the same eight
 * fields in number order. A Builder collects values and buildPartial copies them into a new
 * message. The descriptor and field accessor table are built once in the outer static block and
 * shared by every instance and builder.
 */
package com.landetia.protobuf.ltg.regstatd2;

import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.FloatValue;
import com.google.protobuf.FloatValueOrBuilder;
import com.google.protobuf.Int32Value;
import com.google.protobuf.Int32ValueOrBuilder;
import com.google.protobuf.StringValue;
import com.google.protobuf.StringValueOrBuilder;

/**
 * Holds the message type, its builder and the static descriptor state; it is never instantiated,
 * so all access goes through static members and the nested types.
 */
public final class RegionStatusConfigOuterClass {
  private RegionStatusConfigOuterClass() {}
  /**
   * The body is empty, so the registry passed in is left unchanged; callers may still invoke it
   * with any registry without effect.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  /**
   * ExtensionRegistry is a subclass of ExtensionRegistryLite, so this overload only forwards to
   * the lite one.
   */
  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    // The cast is what selects the lite overload; without it the call would resolve to this same
    // method and recurse until the stack overflows.
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view shared by the immutable message and its Builder, so code that only reads
   * settings can accept either. Each field has three accessors: has reports presence, get returns
   * the value or the wrapper's default instance (never null), and the OrBuilder form may return a
   * live nested builder when called on a Builder.
   */
  public interface RegionStatusConfigOrBuilder extends
      // @@protoc_insertion_point(interface_extends:regstatd2.RegionStatusConfig)
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     * @return Whether the minStrokesPerRegion field is set.
     */
    boolean hasMinStrokesPerRegion();
    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     * @return The minStrokesPerRegion.
     */
    Int32Value getMinStrokesPerRegion();
    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     */
    Int32ValueOrBuilder getMinStrokesPerRegionOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     * @return Whether the integrationTimeMinutes field is set.
     */
    boolean hasIntegrationTimeMinutes();
    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     * @return The integrationTimeMinutes.
     */
    Int32Value getIntegrationTimeMinutes();
    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     */
    Int32ValueOrBuilder getIntegrationTimeMinutesOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     * @return Whether the updateIntervalMinutes field is set.
     */
    boolean hasUpdateIntervalMinutes();
    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     * @return The updateIntervalMinutes.
     */
    Int32Value getUpdateIntervalMinutes();
    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     */
    Int32ValueOrBuilder getUpdateIntervalMinutesOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     * @return Whether the timeoutIntervalMinutes field is set.
     */
    boolean hasTimeoutIntervalMinutes();
    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     * @return The timeoutIntervalMinutes.
     */
    Int32Value getTimeoutIntervalMinutes();
    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     */
    Int32ValueOrBuilder getTimeoutIntervalMinutesOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     * @return Whether the sensorUpdateHourUtc field is set.
     */
    boolean hasSensorUpdateHourUtc();
    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     * @return The sensorUpdateHourUtc.
     */
    Int32Value getSensorUpdateHourUtc();
    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     */
    Int32ValueOrBuilder getSensorUpdateHourUtcOrBuilder();

    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     * @return Whether the dofConfidenceMul field is set.
     */
    boolean hasDofConfidenceMul();
    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     * @return The dofConfidenceMul.
     */
    FloatValue getDofConfidenceMul();
    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     */
    FloatValueOrBuilder getDofConfidenceMulOrBuilder();

    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     * @return Whether the laConfidenceMul field is set.
     */
    boolean hasLaConfidenceMul();
    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     * @return The laConfidenceMul.
     */
    FloatValue getLaConfidenceMul();
    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     */
    FloatValueOrBuilder getLaConfidenceMulOrBuilder();

    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     * @return Whether the reportPath field is set.
     */
    boolean hasReportPath();
    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     * @return The reportPath.
     */
    StringValue getReportPath();
    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     */
    StringValueOrBuilder getReportPathOrBuilder();
  }
  /**
   * Protobuf type {@code regstatd2.RegionStatusConfig}
   */
  public  static final class RegionStatusConfig extends
      com.google.protobuf.GeneratedMessageV3 implements
      // @@protoc_insertion_point(message_implements:regstatd2.RegionStatusConfig)
      RegionStatusConfigOrBuilder {
  /**
   * Fixed value for Java serialization of the message class.
   */
  private static final long serialVersionUID = 0L;
    // Use RegionStatusConfig.newBuilder() to construct.
    private RegionStatusConfig(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // The base class takes the builder only for its own bookkeeping; the eight field values are
      // assigned by Builder.buildPartial right after this constructor returns.
      super(builder);
    }
    /**
     * Leaves every field reference null, so every has method returns false; this is how
     * DEFAULT_INSTANCE and the empty instances from newInstance start out.
     */
    private RegionStatusConfig() {
    }

    @Override
    @SuppressWarnings({"unused"})
    protected Object newInstance(
        UnusedPrivateParameter unused) {
      // Returns a fresh empty message for the library's reflective creation path; the parameter
      // exists only to give the method a distinct signature and is never read.
      return new RegionStatusConfig();
    }

    @Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      // Holds every field read by the parsing constructor whose tag did not match one of the eight
      // known cases, so writeTo can emit those bytes again and equals and hashCode take them into
      // account.
      return this.unknownFields;
    }
    private RegionStatusConfig(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Runs the no-argument constructor first so all eight fields start as null, which the merge
      // logic in each case below relies on to tell a first occurrence from a repeated one.
      this();
      // A null registry is rejected before any byte is read, because every nested readMessage call
      // below passes it on.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      // Unknown fields are gathered into a local builder during the loop and only frozen into the
      // message in the finally block.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 when the input or the current length limit is exhausted; any other
          // value is the field number shifted left by three, combined with the three-bit wire
          // type.
          int tag = input.readTag();
          switch (tag) {
            // Tag 0 means end of input, so the loop stops with whatever fields were seen so far;
            // fields never seen stay null and read as absent.
            case 0:
              done = true;
              break;
            // Tag 10 is (1 << 3) | 2: field 1 with the length-delimited wire type used for
            // embedded messages.
            case 10: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              // If the field already appeared earlier in the input, its current value is turned
              // into a builder so the new occurrence is merged into it rather than simply
              // replacing it.
              if (minStrokesPerRegion_ != null) {
                subBuilder = minStrokesPerRegion_.toBuilder();
              }
              // readMessage reads the length prefix, then parses exactly that many bytes as an
              // Int32Value, using the registry passed to this constructor.
              minStrokesPerRegion_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              // On a repeated field the later value is merged over the earlier one: an earlier 5
              // followed by 7 ends as 7, while a later occurrence carrying the default 0 leaves 5
              // in place, because merging skips default scalar values.
              if (subBuilder != null) {
                subBuilder.mergeFrom(minStrokesPerRegion_);
                // buildPartial is used because the merged wrapper needs no initialization check.
                minStrokesPerRegion_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 18 is (2 << 3) | 2, field 2 as an embedded message; it follows the same
            // read-then-merge steps as field 1.
            case 18: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (integrationTimeMinutes_ != null) {
                subBuilder = integrationTimeMinutes_.toBuilder();
              }
              integrationTimeMinutes_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(integrationTimeMinutes_);
                integrationTimeMinutes_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 26 is (3 << 3) | 2 for field 3; a repeated occurrence is merged into the value
            // read earlier.
            case 26: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (updateIntervalMinutes_ != null) {
                subBuilder = updateIntervalMinutes_.toBuilder();
              }
              updateIntervalMinutes_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(updateIntervalMinutes_);
                updateIntervalMinutes_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 34 is (4 << 3) | 2 for field 4, read and merged the same way as the fields
            // above.
            case 34: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (timeoutIntervalMinutes_ != null) {
                subBuilder = timeoutIntervalMinutes_.toBuilder();
              }
              timeoutIntervalMinutes_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(timeoutIntervalMinutes_);
                timeoutIntervalMinutes_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 42 is (5 << 3) | 2 for field 5, again an Int32Value.
            case 42: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (sensorUpdateHourUtc_ != null) {
                subBuilder = sensorUpdateHourUtc_.toBuilder();
              }
              sensorUpdateHourUtc_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(sensorUpdateHourUtc_);
                sensorUpdateHourUtc_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 50 is (6 << 3) | 2 for field 6; here the payload is parsed with the FloatValue
            // parser, so a merge keeps an earlier 0.5 when the later occurrence holds 0.0.
            case 50: {
              com.google.protobuf.FloatValue.Builder subBuilder = null;
              if (dofConfidenceMul_ != null) {
                subBuilder = dofConfidenceMul_.toBuilder();
              }
              dofConfidenceMul_ = input.readMessage(com.google.protobuf.FloatValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(dofConfidenceMul_);
                dofConfidenceMul_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 58 is (7 << 3) | 2 for field 7, also a FloatValue read and merged as for field
            // 6.
            case 58: {
              com.google.protobuf.FloatValue.Builder subBuilder = null;
              if (laConfidenceMul_ != null) {
                subBuilder = laConfidenceMul_.toBuilder();
              }
              laConfidenceMul_ = input.readMessage(com.google.protobuf.FloatValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(laConfidenceMul_);
                laConfidenceMul_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 66 is (8 << 3) | 2 for field 8, parsed as a StringValue; on a repeat a later
            // non-empty string replaces the earlier one and a later empty string leaves it
            // unchanged.
            case 66: {
              com.google.protobuf.StringValue.Builder subBuilder = null;
              if (reportPath_ != null) {
                subBuilder = reportPath_.toBuilder();
              }
              reportPath_ = input.readMessage(com.google.protobuf.StringValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(reportPath_);
                reportPath_ = subBuilder.buildPartial();
              }

              break;
            }
            // Any other tag, including a known field number sent with a different wire type (field
            // 1 as a varint has tag 8), is stored as an unknown field rather than failing.
            default: {
              // parseUnknownField returns false when it meets an end-group tag, which also ends
              // this message.
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partly filled message is attached to the exception so a caller can still recover the
        // fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Plain I/O failures are wrapped into the protocol exception type, also carrying the
        // partial message, so callers see a single checked exception type from this path.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike, so even a partial message returned through an
        // exception has a non-null unknown field set.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the message descriptor built once in the outer static block; both the message and
     * its Builder return this same instance.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return RegionStatusConfigOuterClass.internal_static_regstatd2_RegionStatusConfig_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // ensureFieldAccessorsInitialized binds the reflective accessors on first use by looking up
      // methods named after the strings in the outer static block, then returns the same table on
      // later calls.
      return RegionStatusConfigOuterClass.internal_static_regstatd2_RegionStatusConfig_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              RegionStatusConfig.class, RegionStatusConfig.Builder.class);
    }

    /**
     * Field number constant, matched by the tag in the parsing constructor, the number passed to
     * writeMessage and the value mixed into hashCode.
     */
    public static final int MIN_STROKES_PER_REGION_FIELD_NUMBER = 1;
    /**
     * Null means the field is absent; it is only assigned by the parsing constructor or by
     * Builder.buildPartial.
     */
    private Int32Value minStrokesPerRegion_;
    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     * @return Whether the minStrokesPerRegion field is set.
     */
    @Override
    public boolean hasMinStrokesPerRegion() {
      // Presence is a plain null check, so a wrapper holding 0 still counts as set and is written
      // out.
      return minStrokesPerRegion_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     * @return The minStrokesPerRegion.
     */
    @Override
    public Int32Value getMinStrokesPerRegion() {
      // An absent field reads as the shared default Int32Value, so
      // getMinStrokesPerRegion().getValue() returns 0 either way; use the has method to tell the
      // two cases apart.
      return minStrokesPerRegion_ == null ? Int32Value.getDefaultInstance() : minStrokesPerRegion_;
    }
    /**
     * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
     */
    @Override
    public Int32ValueOrBuilder getMinStrokesPerRegionOrBuilder() {
      // The message is immutable, so the read-only view is simply the value itself.
      return getMinStrokesPerRegion();
    }

    public static final int INTEGRATION_TIME_MINUTES_FIELD_NUMBER = 2;
    /**
     * Same presence rule as field 1: null until a tag 18 record is parsed or a builder copies a
     * value in.
     */
    private Int32Value integrationTimeMinutes_;
    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     * @return Whether the integrationTimeMinutes field is set.
     */
    @Override
    public boolean hasIntegrationTimeMinutes() {
      return integrationTimeMinutes_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     * @return The integrationTimeMinutes.
     */
    @Override
    public Int32Value getIntegrationTimeMinutes() {
      // Returns the default Int32Value for an absent field rather than null, so chained getValue
      // calls need no null check.
      return integrationTimeMinutes_ == null ? Int32Value.getDefaultInstance() : integrationTimeMinutes_;
    }
    /**
     * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
     */
    @Override
    public Int32ValueOrBuilder getIntegrationTimeMinutesOrBuilder() {
      return getIntegrationTimeMinutes();
    }

    public static final int UPDATE_INTERVAL_MINUTES_FIELD_NUMBER = 3;
    /**
     * Stays null unless field 3 was present in the input or set on the builder.
     */
    private Int32Value updateIntervalMinutes_;
    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     * @return Whether the updateIntervalMinutes field is set.
     */
    @Override
    public boolean hasUpdateIntervalMinutes() {
      return updateIntervalMinutes_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     * @return The updateIntervalMinutes.
     */
    @Override
    public Int32Value getUpdateIntervalMinutes() {
      // Falls back to the default wrapper, whose value is 0, when field 3 is absent.
      return updateIntervalMinutes_ == null ? Int32Value.getDefaultInstance() : updateIntervalMinutes_;
    }
    /**
     * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
     */
    @Override
    public Int32ValueOrBuilder getUpdateIntervalMinutesOrBuilder() {
      return getUpdateIntervalMinutes();
    }

    public static final int TIMEOUT_INTERVAL_MINUTES_FIELD_NUMBER = 4;
    /**
     * Null when field 4 is absent; equals and hashCode skip it in that case.
     */
    private Int32Value timeoutIntervalMinutes_;
    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     * @return Whether the timeoutIntervalMinutes field is set.
     */
    @Override
    public boolean hasTimeoutIntervalMinutes() {
      return timeoutIntervalMinutes_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     * @return The timeoutIntervalMinutes.
     */
    @Override
    public Int32Value getTimeoutIntervalMinutes() {
      // The default instance returned here is shared, so identity comparisons against it only show
      // the field was absent or set to an empty wrapper.
      return timeoutIntervalMinutes_ == null ? Int32Value.getDefaultInstance() : timeoutIntervalMinutes_;
    }
    /**
     * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
     */
    @Override
    public Int32ValueOrBuilder getTimeoutIntervalMinutesOrBuilder() {
      return getTimeoutIntervalMinutes();
    }

    public static final int SENSOR_UPDATE_HOUR_UTC_FIELD_NUMBER = 5;
    /**
     * Null when field 5 is absent; the has method only checks this reference.
     */
    private Int32Value sensorUpdateHourUtc_;
    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     * @return Whether the sensorUpdateHourUtc field is set.
     */
    @Override
    public boolean hasSensorUpdateHourUtc() {
      return sensorUpdateHourUtc_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     * @return The sensorUpdateHourUtc.
     */
    @Override
    public Int32Value getSensorUpdateHourUtc() {
      // Absent reads as the default wrapper with value 0, which is the same value as an explicitly
      // set 0; only hasSensorUpdateHourUtc separates them.
      return sensorUpdateHourUtc_ == null ? Int32Value.getDefaultInstance() : sensorUpdateHourUtc_;
    }
    /**
     * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
     */
    @Override
    public Int32ValueOrBuilder getSensorUpdateHourUtcOrBuilder() {
      return getSensorUpdateHourUtc();
    }

    public static final int DOF_CONFIDENCE_MUL_FIELD_NUMBER = 6;
    /**
     * FloatValue wrapper for field 6; null when absent.
     */
    private FloatValue dofConfidenceMul_;
    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     * @return Whether the dofConfidenceMul field is set.
     */
    @Override
    public boolean hasDofConfidenceMul() {
      return dofConfidenceMul_ != null;
    }
    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     * @return The dofConfidenceMul.
     */
    @Override
    public FloatValue getDofConfidenceMul() {
      // An absent field reads as a FloatValue whose value is 0.0f.
      return dofConfidenceMul_ == null ? FloatValue.getDefaultInstance() : dofConfidenceMul_;
    }
    /**
     * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
     */
    @Override
    public FloatValueOrBuilder getDofConfidenceMulOrBuilder() {
      return getDofConfidenceMul();
    }

    public static final int LA_CONFIDENCE_MUL_FIELD_NUMBER = 7;
    /**
     * FloatValue wrapper for field 7, following the same null-means-absent rule.
     */
    private FloatValue laConfidenceMul_;
    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     * @return Whether the laConfidenceMul field is set.
     */
    @Override
    public boolean hasLaConfidenceMul() {
      return laConfidenceMul_ != null;
    }
    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     * @return The laConfidenceMul.
     */
    @Override
    public FloatValue getLaConfidenceMul() {
      // Falls back to the default FloatValue when field 7 is absent.
      return laConfidenceMul_ == null ? FloatValue.getDefaultInstance() : laConfidenceMul_;
    }
    /**
     * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
     */
    @Override
    public FloatValueOrBuilder getLaConfidenceMulOrBuilder() {
      return getLaConfidenceMul();
    }

    public static final int REPORT_PATH_FIELD_NUMBER = 8;
    /**
     * StringValue wrapper for field 8; null when absent.
     */
    private StringValue reportPath_;
    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     * @return Whether the reportPath field is set.
     */
    @Override
    public boolean hasReportPath() {
      return reportPath_ != null;
    }
    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     * @return The reportPath.
     */
    @Override
    public StringValue getReportPath() {
      // An absent field reads as the default StringValue, whose value is the empty string.
      return reportPath_ == null ? StringValue.getDefaultInstance() : reportPath_;
    }
    /**
     * <code>.google.protobuf.StringValue report_path = 8;</code>
     */
    @Override
    public StringValueOrBuilder getReportPathOrBuilder() {
      return getReportPath();
    }

    /**
     * Caches the initialization check: -1 means not yet computed, 1 means initialized, 0 means
     * not.
     */
    private byte memoizedIsInitialized = -1;
    @Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The message has no required fields, so the first call records 1 and every later call
      // returns true from the cache.
      memoizedIsInitialized = 1;
      return true;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Fields are written in ascending field number and only when present, so an empty message
      // writes only its unknown fields.
      if (minStrokesPerRegion_ != null) {
        // writeMessage emits the tag, the length of the wrapper and then its bytes; a wrapper
        // holding 5 takes 1 + 1 + 2 = 4 bytes.
        output.writeMessage(1, getMinStrokesPerRegion());
      }
      if (integrationTimeMinutes_ != null) {
        output.writeMessage(2, getIntegrationTimeMinutes());
      }
      if (updateIntervalMinutes_ != null) {
        output.writeMessage(3, getUpdateIntervalMinutes());
      }
      if (timeoutIntervalMinutes_ != null) {
        output.writeMessage(4, getTimeoutIntervalMinutes());
      }
      if (sensorUpdateHourUtc_ != null) {
        output.writeMessage(5, getSensorUpdateHourUtc());
      }
      if (dofConfidenceMul_ != null) {
        output.writeMessage(6, getDofConfidenceMul());
      }
      if (laConfidenceMul_ != null) {
        output.writeMessage(7, getLaConfidenceMul());
      }
      if (reportPath_ != null) {
        output.writeMessage(8, getReportPath());
      }
      // Unknown fields go after the known ones, so their bytes survive a round trip even if their
      // position in the output differs from the input.
      unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
      // -1 means not yet computed; the size is cached because the message cannot change after
      // construction.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      if (minStrokesPerRegion_ != null) {
        // computeMessageSize counts tag, length prefix and body: a wrapper holding 5 is 2 body
        // bytes, so 4 in total, while a wrapper holding 0 has an empty body and adds 2.
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getMinStrokesPerRegion());
      }
      if (integrationTimeMinutes_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, getIntegrationTimeMinutes());
      }
      if (updateIntervalMinutes_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, getUpdateIntervalMinutes());
      }
      if (timeoutIntervalMinutes_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(4, getTimeoutIntervalMinutes());
      }
      if (sensorUpdateHourUtc_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, getSensorUpdateHourUtc());
      }
      if (dofConfidenceMul_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, getDofConfidenceMul());
      }
      if (laConfidenceMul_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, getLaConfidenceMul());
      }
      if (reportPath_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, getReportPath());
      }
      // Unknown fields count toward the size so the result matches the bytes writeTo produces.
      size += unknownFields.getSerializedSize();
      // Cached for later calls; writeTo itself does not use this value.
      memoizedSize = size;
      return size;
    }

    @Override
    public boolean equals(final Object obj) {
      // The same instance is equal to itself without comparing fields.
      if (obj == this) {
       return true;
      }
      // Any object of another type goes to the base class comparison.
      if (!(obj instanceof RegionStatusConfig)) {
        return super.equals(obj);
      }
      RegionStatusConfig other = (RegionStatusConfig) obj;

      // Presence is compared before values, so a message with the field unset is not equal to one
      // holding an explicit 0, though both read 0.
      if (hasMinStrokesPerRegion() != other.hasMinStrokesPerRegion()) return false;
      if (hasMinStrokesPerRegion()) {
        // Values are compared only when both sides have the field, because the absent side would
        // return the shared default instance.
        if (!getMinStrokesPerRegion()
            .equals(other.getMinStrokesPerRegion())) return false;
      }
      if (hasIntegrationTimeMinutes() != other.hasIntegrationTimeMinutes()) return false;
      if (hasIntegrationTimeMinutes()) {
        if (!getIntegrationTimeMinutes()
            .equals(other.getIntegrationTimeMinutes())) return false;
      }
      if (hasUpdateIntervalMinutes() != other.hasUpdateIntervalMinutes()) return false;
      if (hasUpdateIntervalMinutes()) {
        if (!getUpdateIntervalMinutes()
            .equals(other.getUpdateIntervalMinutes())) return false;
      }
      if (hasTimeoutIntervalMinutes() != other.hasTimeoutIntervalMinutes()) return false;
      if (hasTimeoutIntervalMinutes()) {
        if (!getTimeoutIntervalMinutes()
            .equals(other.getTimeoutIntervalMinutes())) return false;
      }
      if (hasSensorUpdateHourUtc() != other.hasSensorUpdateHourUtc()) return false;
      if (hasSensorUpdateHourUtc()) {
        if (!getSensorUpdateHourUtc()
            .equals(other.getSensorUpdateHourUtc())) return false;
      }
      if (hasDofConfidenceMul() != other.hasDofConfidenceMul()) return false;
      if (hasDofConfidenceMul()) {
        if (!getDofConfidenceMul()
            .equals(other.getDofConfidenceMul())) return false;
      }
      if (hasLaConfidenceMul() != other.hasLaConfidenceMul()) return false;
      if (hasLaConfidenceMul()) {
        if (!getLaConfidenceMul()
            .equals(other.getLaConfidenceMul())) return false;
      }
      if (hasReportPath() != other.hasReportPath()) return false;
      if (hasReportPath()) {
        if (!getReportPath()
            .equals(other.getReportPath())) return false;
      }
      // Two messages with the same known fields but different unknown fields are not equal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @Override
    public int hashCode() {
      // 0 marks an uncomputed hash; if the computed hash happens to be 0 it is simply recomputed
      // on every call.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // The seed 41 is mixed with the descriptor hash first, so the value becomes 19 * 41 + h =
      // 779 + h before any field is added.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasMinStrokesPerRegion()) {
        // Each present field mixes in its number and then its value, so the same wrapper value
        // under a different field number hashes differently; int overflow simply wraps.
        hash = (37 * hash) + MIN_STROKES_PER_REGION_FIELD_NUMBER;
        hash = (53 * hash) + getMinStrokesPerRegion().hashCode();
      }
      if (hasIntegrationTimeMinutes()) {
        hash = (37 * hash) + INTEGRATION_TIME_MINUTES_FIELD_NUMBER;
        hash = (53 * hash) + getIntegrationTimeMinutes().hashCode();
      }
      if (hasUpdateIntervalMinutes()) {
        hash = (37 * hash) + UPDATE_INTERVAL_MINUTES_FIELD_NUMBER;
        hash = (53 * hash) + getUpdateIntervalMinutes().hashCode();
      }
      if (hasTimeoutIntervalMinutes()) {
        hash = (37 * hash) + TIMEOUT_INTERVAL_MINUTES_FIELD_NUMBER;
        hash = (53 * hash) + getTimeoutIntervalMinutes().hashCode();
      }
      if (hasSensorUpdateHourUtc()) {
        hash = (37 * hash) + SENSOR_UPDATE_HOUR_UTC_FIELD_NUMBER;
        hash = (53 * hash) + getSensorUpdateHourUtc().hashCode();
      }
      if (hasDofConfidenceMul()) {
        hash = (37 * hash) + DOF_CONFIDENCE_MUL_FIELD_NUMBER;
        hash = (53 * hash) + getDofConfidenceMul().hashCode();
      }
      if (hasLaConfidenceMul()) {
        hash = (37 * hash) + LA_CONFIDENCE_MUL_FIELD_NUMBER;
        hash = (53 * hash) + getLaConfidenceMul().hashCode();
      }
      if (hasReportPath()) {
        hash = (37 * hash) + REPORT_PATH_FIELD_NUMBER;
        hash = (53 * hash) + getReportPath().hashCode();
      }
      // Unknown fields join the hash last, matching equals, which also compares them.
      hash = (29 * hash) + unknownFields.hashCode();
      // Cached because the message is immutable; concurrent callers may each compute the same
      // value before it is stored.
      memoizedHashCode = hash;
      return hash;
    }

    public static RegionStatusConfig parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Every parse overload goes through PARSER and therefore through the private parsing
      // constructor; an error throws InvalidProtocolBufferException.
      return PARSER.parseFrom(data);
    }
    public static RegionStatusConfig parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // The registry is passed down to every nested readMessage call.
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RegionStatusConfig parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses from a ByteString using the same PARSER path.
      return PARSER.parseFrom(data);
    }
    public static RegionStatusConfig parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RegionStatusConfig parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Parses a whole byte array as one message; trailing bytes are not allowed to belong to
      // another message.
      return PARSER.parseFrom(data);
    }
    public static RegionStatusConfig parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static RegionStatusConfig parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      // parseWithIOException unwraps an I/O failure from the stream so the caller receives the
      // original IOException instead of the protocol exception.
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static RegionStatusConfig parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    public static RegionStatusConfig parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      // The delimited form first reads a varint length prefix and then parses exactly that many
      // bytes, so several messages can be read in sequence from one stream.
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static RegionStatusConfig parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // Same as the delimited read above, with nested messages parsed using the given registry.
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    public static RegionStatusConfig parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      // Reads from a CodedInputStream the caller already owns; the stream's position moves past
      // the message.
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static RegionStatusConfig parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @Override
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder() {
      // Starts from DEFAULT_INSTANCE, whose toBuilder returns a fresh empty Builder without
      // merging anything.
      return DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(RegionStatusConfig prototype) {
      // Only fields present in the prototype are copied over, along with its unknown fields.
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    @Override
    public Builder toBuilder() {
      // The default instance skips the merge because it has nothing to copy; any other message is
      // copied field by field into a new Builder.
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    @Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      // A builder made with a parent reports its changes to that parent, so an enclosing builder
      // sees edits made through nested builders.
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code regstatd2.RegionStatusConfig}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        // @@protoc_insertion_point(builder_implements:regstatd2.RegionStatusConfig)
        RegionStatusConfigOrBuilder {
      /**
       * The Builder reports the same descriptor as the message it builds.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return RegionStatusConfigOuterClass.internal_static_regstatd2_RegionStatusConfig_descriptor;
      }

      @Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        // The accessor table is bound to the Builder class here so reflective setters resolve
        // against the Builder's methods.
        return RegionStatusConfigOuterClass.internal_static_regstatd2_RegionStatusConfig_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                RegionStatusConfig.class, Builder.class);
      }

      // Construct using RegionStatusConfigOuterClass.RegionStatusConfig.newBuilder()
      private Builder() {
        // Only reachable through newBuilder and toBuilder, so every Builder starts with all fields
        // absent.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        // Registers the parent so onChanged calls from this builder reach it.
        super(parent);
        maybeForceBuilderInitialization();
      }
      private void maybeForceBuilderInitialization() {
        if (com.google.protobuf.GeneratedMessageV3
                .alwaysUseFieldBuilders) {
        }
      }
      @Override
      public Builder clear() {
        // Resets the base state, including unknown fields, before dropping the eight values.
        super.clear();
        // Both branches null the value; when a nested field builder exists it is also dropped, so
        // has returns false again and later edits start from the default.
        if (minStrokesPerRegionBuilder_ == null) {
          minStrokesPerRegion_ = null;
        } else {
          minStrokesPerRegion_ = null;
          minStrokesPerRegionBuilder_ = null;
        }
        if (integrationTimeMinutesBuilder_ == null) {
          integrationTimeMinutes_ = null;
        } else {
          integrationTimeMinutes_ = null;
          integrationTimeMinutesBuilder_ = null;
        }
        if (updateIntervalMinutesBuilder_ == null) {
          updateIntervalMinutes_ = null;
        } else {
          updateIntervalMinutes_ = null;
          updateIntervalMinutesBuilder_ = null;
        }
        if (timeoutIntervalMinutesBuilder_ == null) {
          timeoutIntervalMinutes_ = null;
        } else {
          timeoutIntervalMinutes_ = null;
          timeoutIntervalMinutesBuilder_ = null;
        }
        if (sensorUpdateHourUtcBuilder_ == null) {
          sensorUpdateHourUtc_ = null;
        } else {
          sensorUpdateHourUtc_ = null;
          sensorUpdateHourUtcBuilder_ = null;
        }
        if (dofConfidenceMulBuilder_ == null) {
          dofConfidenceMul_ = null;
        } else {
          dofConfidenceMul_ = null;
          dofConfidenceMulBuilder_ = null;
        }
        if (laConfidenceMulBuilder_ == null) {
          laConfidenceMul_ = null;
        } else {
          laConfidenceMul_ = null;
          laConfidenceMulBuilder_ = null;
        }
        if (reportPathBuilder_ == null) {
          reportPath_ = null;
        } else {
          reportPath_ = null;
          reportPathBuilder_ = null;
        }
        // Returns this Builder so calls can be chained.
        return this;
      }

      @Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return RegionStatusConfigOuterClass.internal_static_regstatd2_RegionStatusConfig_descriptor;
      }

      @Override
      public RegionStatusConfig getDefaultInstanceForType() {
        // Returns the shared DEFAULT_INSTANCE, not a new empty message.
        return RegionStatusConfig.getDefaultInstance();
      }

      @Override
      public RegionStatusConfig build() {
        // With no required fields the check below always passes, so build behaves like
        // buildPartial here.
        RegionStatusConfig result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      @Override
      public RegionStatusConfig buildPartial() {
        // Creates the message and then assigns each field directly, since the message constructor
        // copies no values itself.
        RegionStatusConfig result = new RegionStatusConfig(this);
        // For each field the value comes from the nested field builder when one exists, otherwise
        // from the plain stored message, which may be null for an absent field.
        if (minStrokesPerRegionBuilder_ == null) {
          result.minStrokesPerRegion_ = minStrokesPerRegion_;
        } else {
          // The nested builder is built at this moment, so later edits through it do not reach
          // this result.
          result.minStrokesPerRegion_ = minStrokesPerRegionBuilder_.build();
        }
        if (integrationTimeMinutesBuilder_ == null) {
          result.integrationTimeMinutes_ = integrationTimeMinutes_;
        } else {
          result.integrationTimeMinutes_ = integrationTimeMinutesBuilder_.build();
        }
        if (updateIntervalMinutesBuilder_ == null) {
          result.updateIntervalMinutes_ = updateIntervalMinutes_;
        } else {
          result.updateIntervalMinutes_ = updateIntervalMinutesBuilder_.build();
        }
        if (timeoutIntervalMinutesBuilder_ == null) {
          result.timeoutIntervalMinutes_ = timeoutIntervalMinutes_;
        } else {
          result.timeoutIntervalMinutes_ = timeoutIntervalMinutesBuilder_.build();
        }
        if (sensorUpdateHourUtcBuilder_ == null) {
          result.sensorUpdateHourUtc_ = sensorUpdateHourUtc_;
        } else {
          result.sensorUpdateHourUtc_ = sensorUpdateHourUtcBuilder_.build();
        }
        if (dofConfidenceMulBuilder_ == null) {
          result.dofConfidenceMul_ = dofConfidenceMul_;
        } else {
          result.dofConfidenceMul_ = dofConfidenceMulBuilder_.build();
        }
        if (laConfidenceMulBuilder_ == null) {
          result.laConfidenceMul_ = laConfidenceMul_;
        } else {
          result.laConfidenceMul_ = laConfidenceMulBuilder_.build();
        }
        if (reportPathBuilder_ == null) {
          result.reportPath_ = reportPath_;
        } else {
          result.reportPath_ = reportPathBuilder_.build();
        }
        // Tells the base class a message was built, so the next change to this Builder is reported
        // to any parent again.
        onBuilt();
        return result;
      }

      @Override
      public Builder clone() {
        // Overridden only to return this Builder type from the base class clone.
        return super.clone();
      }
      /**
       * This and the following overrides only narrow the return type to Builder so reflective
       * calls can be chained; the work is done by the base class through the accessor table.
       */
      @Override
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.setField(field, value);
      }
      @Override
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @Override
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @Override
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @Override
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          Object value) {
        return super.addRepeatedField(field, value);
      }
      @Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
        // A message of this exact type takes the typed merge below; any other message goes through
        // the base class's reflective merge.
        if (other instanceof RegionStatusConfig) {
          return mergeFrom((RegionStatusConfig)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      public Builder mergeFrom(RegionStatusConfig other) {
        // Merging the empty default instance changes nothing and returns before onChanged is
        // called.
        if (other == RegionStatusConfig.getDefaultInstance()) return this;
        // Only fields present in the other message are merged; fields absent there leave this
        // Builder's values untouched.
        if (other.hasMinStrokesPerRegion()) {
          mergeMinStrokesPerRegion(other.getMinStrokesPerRegion());
        }
        if (other.hasIntegrationTimeMinutes()) {
          mergeIntegrationTimeMinutes(other.getIntegrationTimeMinutes());
        }
        if (other.hasUpdateIntervalMinutes()) {
          mergeUpdateIntervalMinutes(other.getUpdateIntervalMinutes());
        }
        if (other.hasTimeoutIntervalMinutes()) {
          mergeTimeoutIntervalMinutes(other.getTimeoutIntervalMinutes());
        }
        if (other.hasSensorUpdateHourUtc()) {
          mergeSensorUpdateHourUtc(other.getSensorUpdateHourUtc());
        }
        if (other.hasDofConfidenceMul()) {
          mergeDofConfidenceMul(other.getDofConfidenceMul());
        }
        if (other.hasLaConfidenceMul()) {
          mergeLaConfidenceMul(other.getLaConfidenceMul());
        }
        if (other.hasReportPath()) {
          mergeReportPath(other.getReportPath());
        }
        // Unknown fields from the other message are merged into this Builder's set.
        this.mergeUnknownFields(other.unknownFields);
        // One change notification covers all the field merges above.
        onChanged();
        return this;
      }

      @Override
      public final boolean isInitialized() {
        // No required fields, so a Builder is always ready to build.
        return true;
      }

      @Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        // Stays null if parsing fails before any message object exists.
        RegionStatusConfig parsedMessage = null;
        try {
          // parsePartialFrom skips the initialization check; the parsed message is then merged
          // into this Builder.
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On failure the partly parsed message is taken from the exception, so fields read
          // before the error still end up in this Builder.
          parsedMessage = (RegionStatusConfig) e.getUnfinishedMessage();
          // The original IOException, when there is one, is rethrown instead of the protocol
          // wrapper.
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            // Runs on success and failure alike, merging whatever was parsed.
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }

      /**
       * Each field has two storage slots: this plain value and a lazily created nested field
       * builder; once the field builder exists the plain value is kept null and the field builder
       * owns the value.
       */
      private Int32Value minStrokesPerRegion_;
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> minStrokesPerRegionBuilder_;
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       * @return Whether the minStrokesPerRegion field is set.
       */
      public boolean hasMinStrokesPerRegion() {
        // A field counts as present as soon as its nested field builder exists, even if that
        // builder holds only the default value.
        return minStrokesPerRegionBuilder_ != null || minStrokesPerRegion_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       * @return The minStrokesPerRegion.
       */
      public Int32Value getMinStrokesPerRegion() {
        if (minStrokesPerRegionBuilder_ == null) {
          return minStrokesPerRegion_ == null ? Int32Value.getDefaultInstance() : minStrokesPerRegion_;
        } else {
          // getMessage builds the current value of the nested field builder.
          return minStrokesPerRegionBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Builder setMinStrokesPerRegion(Int32Value value) {
        // With no nested field builder a null value is rejected with NullPointerException before
        // anything is stored.
        if (minStrokesPerRegionBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          minStrokesPerRegion_ = value;
          onChanged();
        } else {
          // Once a nested field builder exists the new value is handed to it, keeping the plain
          // slot null.
          minStrokesPerRegionBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Builder setMinStrokesPerRegion(
          Int32Value.Builder builderForValue) {
        if (minStrokesPerRegionBuilder_ == null) {
          // The passed builder is built immediately, so later changes to it do not affect this
          // field.
          minStrokesPerRegion_ = builderForValue.build();
          onChanged();
        } else {
          minStrokesPerRegionBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Builder mergeMinStrokesPerRegion(Int32Value value) {
        // Merging into an existing value combines the two: a stored 5 merged with 7 becomes 7,
        // while merging a wrapper holding 0 leaves 5, because default scalar values are skipped.
        if (minStrokesPerRegionBuilder_ == null) {
          if (minStrokesPerRegion_ != null) {
            minStrokesPerRegion_ =
              Int32Value.newBuilder(minStrokesPerRegion_).mergeFrom(value).buildPartial();
          } else {
            // With no existing value the given wrapper is stored as it is.
            minStrokesPerRegion_ = value;
          }
          onChanged();
        } else {
          minStrokesPerRegionBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Builder clearMinStrokesPerRegion() {
        if (minStrokesPerRegionBuilder_ == null) {
          // The simple case drops the value and reports the change.
          minStrokesPerRegion_ = null;
          onChanged();
        } else {
          minStrokesPerRegion_ = null;
          // Dropping the nested field builder is needed too, otherwise has would still report the
          // field as present.
          minStrokesPerRegionBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Int32Value.Builder getMinStrokesPerRegionBuilder() {
        
        // Asking for the nested builder marks this Builder changed and makes the field present
        // from then on, even if nothing is set through it.
        onChanged();
        return getMinStrokesPerRegionFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      public Int32ValueOrBuilder getMinStrokesPerRegionOrBuilder() {
        if (minStrokesPerRegionBuilder_ != null) {
          // Returns a live view that follows later edits made through the nested builder.
          return minStrokesPerRegionBuilder_.getMessageOrBuilder();
        } else {
          return minStrokesPerRegion_ == null ?
              Int32Value.getDefaultInstance() : minStrokesPerRegion_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value min_strokes_per_region = 1;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> 
          getMinStrokesPerRegionFieldBuilder() {
        // Created on first request from the current value, then the plain slot is cleared so the
        // nested builder is the only holder of the value.
        if (minStrokesPerRegionBuilder_ == null) {
          // getParentForChildren makes edits through the nested builder notify this Builder;
          // isClean passes whether this Builder has unbuilt changes.
          minStrokesPerRegionBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              Int32Value, Int32Value.Builder, Int32ValueOrBuilder>(
                  getMinStrokesPerRegion(),
                  getParentForChildren(),
                  isClean());
          minStrokesPerRegion_ = null;
        }
        return minStrokesPerRegionBuilder_;
      }

      /**
       * Plain slot for field 2, null when absent or when its nested field builder has taken over.
       */
      private Int32Value integrationTimeMinutes_;
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> integrationTimeMinutesBuilder_;
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       * @return Whether the integrationTimeMinutes field is set.
       */
      public boolean hasIntegrationTimeMinutes() {
        // Present when either slot is in use, so calling getIntegrationTimeMinutesBuilder alone
        // makes this return true.
        return integrationTimeMinutesBuilder_ != null || integrationTimeMinutes_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       * @return The integrationTimeMinutes.
       */
      public Int32Value getIntegrationTimeMinutes() {
        if (integrationTimeMinutesBuilder_ == null) {
          // Absent reads as the default Int32Value with value 0.
          return integrationTimeMinutes_ == null ? Int32Value.getDefaultInstance() : integrationTimeMinutes_;
        } else {
          return integrationTimeMinutesBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Builder setIntegrationTimeMinutes(Int32Value value) {
        // Null is only rejected on this path; the value replaces, not merges with, any earlier
        // one.
        if (integrationTimeMinutesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          integrationTimeMinutes_ = value;
          onChanged();
        } else {
          integrationTimeMinutesBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Builder setIntegrationTimeMinutes(
          Int32Value.Builder builderForValue) {
        if (integrationTimeMinutesBuilder_ == null) {
          // Built at call time, so the caller may go on reusing its builder without changing this
          // field.
          integrationTimeMinutes_ = builderForValue.build();
          onChanged();
        } else {
          integrationTimeMinutesBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Builder mergeIntegrationTimeMinutes(Int32Value value) {
        // Merges the given wrapper into the stored one, or stores it directly when the field was
        // absent.
        if (integrationTimeMinutesBuilder_ == null) {
          if (integrationTimeMinutes_ != null) {
            integrationTimeMinutes_ =
              Int32Value.newBuilder(integrationTimeMinutes_).mergeFrom(value).buildPartial();
          } else {
            integrationTimeMinutes_ = value;
          }
          onChanged();
        } else {
          integrationTimeMinutesBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Builder clearIntegrationTimeMinutes() {
        // Clearing also drops the nested field builder so presence returns to false.
        if (integrationTimeMinutesBuilder_ == null) {
          integrationTimeMinutes_ = null;
          onChanged();
        } else {
          integrationTimeMinutes_ = null;
          integrationTimeMinutesBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Int32Value.Builder getIntegrationTimeMinutesBuilder() {
        
        // The change is reported before the nested builder is handed out, because edits through it
        // happen later.
        onChanged();
        return getIntegrationTimeMinutesFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      public Int32ValueOrBuilder getIntegrationTimeMinutesOrBuilder() {
        if (integrationTimeMinutesBuilder_ != null) {
          return integrationTimeMinutesBuilder_.getMessageOrBuilder();
        } else {
          return integrationTimeMinutes_ == null ?
              Int32Value.getDefaultInstance() : integrationTimeMinutes_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value integration_time_minutes = 2;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> 
          getIntegrationTimeMinutesFieldBuilder() {
        // The stored value moves into the new field builder and the plain slot is nulled to keep a
        // single owner.
        if (integrationTimeMinutesBuilder_ == null) {
          integrationTimeMinutesBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              Int32Value, Int32Value.Builder, Int32ValueOrBuilder>(
                  getIntegrationTimeMinutes(),
                  getParentForChildren(),
                  isClean());
          integrationTimeMinutes_ = null;
        }
        return integrationTimeMinutesBuilder_;
      }

      /**
       * Plain slot for field 3; follows the same two-slot rule as fields 1 and 2.
       */
      private Int32Value updateIntervalMinutes_;
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> updateIntervalMinutesBuilder_;
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       * @return Whether the updateIntervalMinutes field is set.
       */
      public boolean hasUpdateIntervalMinutes() {
        // True once a value is set or a nested field builder exists.
        return updateIntervalMinutesBuilder_ != null || updateIntervalMinutes_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       * @return The updateIntervalMinutes.
       */
      public Int32Value getUpdateIntervalMinutes() {
        if (updateIntervalMinutesBuilder_ == null) {
          return updateIntervalMinutes_ == null ? Int32Value.getDefaultInstance() : updateIntervalMinutes_;
        } else {
          return updateIntervalMinutesBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Builder setUpdateIntervalMinutes(Int32Value value) {
        // Replaces any earlier value of field 3; passing null without a nested field builder
        // throws NullPointerException.
        if (updateIntervalMinutesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          updateIntervalMinutes_ = value;
          onChanged();
        } else {
          updateIntervalMinutesBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Builder setUpdateIntervalMinutes(
          Int32Value.Builder builderForValue) {
        if (updateIntervalMinutesBuilder_ == null) {
          // Builds the given builder now, detaching the stored value from it.
          updateIntervalMinutes_ = builderForValue.build();
          onChanged();
        } else {
          updateIntervalMinutesBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Builder mergeUpdateIntervalMinutes(Int32Value value) {
        // An absent field simply takes the given wrapper; a present one is merged so that a
        // non-zero incoming value wins.
        if (updateIntervalMinutesBuilder_ == null) {
          if (updateIntervalMinutes_ != null) {
            updateIntervalMinutes_ =
              Int32Value.newBuilder(updateIntervalMinutes_).mergeFrom(value).buildPartial();
          } else {
            updateIntervalMinutes_ = value;
          }
          onChanged();
        } else {
          updateIntervalMinutesBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Builder clearUpdateIntervalMinutes() {
        // Leaves field 3 absent afterwards, with both slots empty.
        if (updateIntervalMinutesBuilder_ == null) {
          updateIntervalMinutes_ = null;
          onChanged();
        } else {
          updateIntervalMinutes_ = null;
          updateIntervalMinutesBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Int32Value.Builder getUpdateIntervalMinutesBuilder() {
        
        // Calling this makes field 3 present even if its value stays 0.
        onChanged();
        return getUpdateIntervalMinutesFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      public Int32ValueOrBuilder getUpdateIntervalMinutesOrBuilder() {
        if (updateIntervalMinutesBuilder_ != null) {
          return updateIntervalMinutesBuilder_.getMessageOrBuilder();
        } else {
          return updateIntervalMinutes_ == null ?
              Int32Value.getDefaultInstance() : updateIntervalMinutes_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value update_interval_minutes = 3;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> 
          getUpdateIntervalMinutesFieldBuilder() {
        // Lazy creation that seeds the nested builder with the current value, or the default when
        // absent.
        if (updateIntervalMinutesBuilder_ == null) {
          updateIntervalMinutesBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              Int32Value, Int32Value.Builder, Int32ValueOrBuilder>(
                  getUpdateIntervalMinutes(),
                  getParentForChildren(),
                  isClean());
          updateIntervalMinutes_ = null;
        }
        return updateIntervalMinutesBuilder_;
      }

      /**
       * Plain slot for field 4, empty once its nested field builder exists.
       */
      private Int32Value timeoutIntervalMinutes_;
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> timeoutIntervalMinutesBuilder_;
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       * @return Whether the timeoutIntervalMinutes field is set.
       */
      public boolean hasTimeoutIntervalMinutes() {
        // Presence follows either slot, so an empty nested builder still counts.
        return timeoutIntervalMinutesBuilder_ != null || timeoutIntervalMinutes_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       * @return The timeoutIntervalMinutes.
       */
      public Int32Value getTimeoutIntervalMinutes() {
        if (timeoutIntervalMinutesBuilder_ == null) {
          return timeoutIntervalMinutes_ == null ? Int32Value.getDefaultInstance() : timeoutIntervalMinutes_;
        } else {
          return timeoutIntervalMinutesBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Builder setTimeoutIntervalMinutes(Int32Value value) {
        // Stores the wrapper as given and reports the change to any parent.
        if (timeoutIntervalMinutesBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          timeoutIntervalMinutes_ = value;
          onChanged();
        } else {
          timeoutIntervalMinutesBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Builder setTimeoutIntervalMinutes(
          Int32Value.Builder builderForValue) {
        if (timeoutIntervalMinutesBuilder_ == null) {
          // Builds the argument at once; the field keeps that snapshot.
          timeoutIntervalMinutes_ = builderForValue.build();
          onChanged();
        } else {
          timeoutIntervalMinutesBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Builder mergeTimeoutIntervalMinutes(Int32Value value) {
        // A stored 30 merged with an incoming 45 gives 45; merged with an incoming 0 it stays 30.
        if (timeoutIntervalMinutesBuilder_ == null) {
          if (timeoutIntervalMinutes_ != null) {
            timeoutIntervalMinutes_ =
              Int32Value.newBuilder(timeoutIntervalMinutes_).mergeFrom(value).buildPartial();
          } else {
            timeoutIntervalMinutes_ = value;
          }
          onChanged();
        } else {
          timeoutIntervalMinutesBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Builder clearTimeoutIntervalMinutes() {
        // Both slots end up null, so field 4 is not written by writeTo of the built message.
        if (timeoutIntervalMinutesBuilder_ == null) {
          timeoutIntervalMinutes_ = null;
          onChanged();
        } else {
          timeoutIntervalMinutes_ = null;
          timeoutIntervalMinutesBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Int32Value.Builder getTimeoutIntervalMinutesBuilder() {
        
        // Reports the change first, then hands out the nested builder, creating it if needed.
        onChanged();
        return getTimeoutIntervalMinutesFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      public Int32ValueOrBuilder getTimeoutIntervalMinutesOrBuilder() {
        if (timeoutIntervalMinutesBuilder_ != null) {
          return timeoutIntervalMinutesBuilder_.getMessageOrBuilder();
        } else {
          return timeoutIntervalMinutes_ == null ?
              Int32Value.getDefaultInstance() : timeoutIntervalMinutes_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value timeout_interval_minutes = 4;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> 
          getTimeoutIntervalMinutesFieldBuilder() {
        // The nested builder takes over the value and the plain slot is cleared.
        if (timeoutIntervalMinutesBuilder_ == null) {
          timeoutIntervalMinutesBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              Int32Value, Int32Value.Builder, Int32ValueOrBuilder>(
                  getTimeoutIntervalMinutes(),
                  getParentForChildren(),
                  isClean());
          timeoutIntervalMinutes_ = null;
        }
        return timeoutIntervalMinutesBuilder_;
      }

      /**
       * Plain slot for field 5, following the same two-slot rule.
       */
      private Int32Value sensorUpdateHourUtc_;
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> sensorUpdateHourUtcBuilder_;
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       * @return Whether the sensorUpdateHourUtc field is set.
       */
      public boolean hasSensorUpdateHourUtc() {
        // True when a value is stored or a nested field builder exists.
        return sensorUpdateHourUtcBuilder_ != null || sensorUpdateHourUtc_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       * @return The sensorUpdateHourUtc.
       */
      public Int32Value getSensorUpdateHourUtc() {
        if (sensorUpdateHourUtcBuilder_ == null) {
          return sensorUpdateHourUtc_ == null ? Int32Value.getDefaultInstance() : sensorUpdateHourUtc_;
        } else {
          return sensorUpdateHourUtcBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Builder setSensorUpdateHourUtc(Int32Value value) {
        // Rejects null only when no nested field builder exists; otherwise the value goes to that
        // builder.
        if (sensorUpdateHourUtcBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          sensorUpdateHourUtc_ = value;
          onChanged();
        } else {
          sensorUpdateHourUtcBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Builder setSensorUpdateHourUtc(
          Int32Value.Builder builderForValue) {
        if (sensorUpdateHourUtcBuilder_ == null) {
          // Takes a built snapshot of the given builder.
          sensorUpdateHourUtc_ = builderForValue.build();
          onChanged();
        } else {
          sensorUpdateHourUtcBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Builder mergeSensorUpdateHourUtc(Int32Value value) {
        // Merges when a value is already stored; otherwise the incoming wrapper is kept as it is.
        if (sensorUpdateHourUtcBuilder_ == null) {
          if (sensorUpdateHourUtc_ != null) {
            sensorUpdateHourUtc_ =
              Int32Value.newBuilder(sensorUpdateHourUtc_).mergeFrom(value).buildPartial();
          } else {
            sensorUpdateHourUtc_ = value;
          }
          onChanged();
        } else {
          sensorUpdateHourUtcBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Builder clearSensorUpdateHourUtc() {
        // After clearing, getSensorUpdateHourUtc returns the default wrapper again.
        if (sensorUpdateHourUtcBuilder_ == null) {
          sensorUpdateHourUtc_ = null;
          onChanged();
        } else {
          sensorUpdateHourUtc_ = null;
          sensorUpdateHourUtcBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Int32Value.Builder getSensorUpdateHourUtcBuilder() {
        
        // Makes field 5 present and returns the nested builder for in-place edits.
        onChanged();
        return getSensorUpdateHourUtcFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      public Int32ValueOrBuilder getSensorUpdateHourUtcOrBuilder() {
        if (sensorUpdateHourUtcBuilder_ != null) {
          return sensorUpdateHourUtcBuilder_.getMessageOrBuilder();
        } else {
          return sensorUpdateHourUtc_ == null ?
              Int32Value.getDefaultInstance() : sensorUpdateHourUtc_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value sensor_update_hour_utc = 5;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          Int32Value, Int32Value.Builder, Int32ValueOrBuilder> 
          getSensorUpdateHourUtcFieldBuilder() {
        // Moves ownership of the value into the newly created nested builder.
        if (sensorUpdateHourUtcBuilder_ == null) {
          sensorUpdateHourUtcBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              Int32Value, Int32Value.Builder, Int32ValueOrBuilder>(
                  getSensorUpdateHourUtc(),
                  getParentForChildren(),
                  isClean());
          sensorUpdateHourUtc_ = null;
        }
        return sensorUpdateHourUtcBuilder_;
      }

      /**
       * Plain FloatValue slot for field 6, null when absent or when a nested field builder holds
       * it.
       */
      private FloatValue dofConfidenceMul_;
      private com.google.protobuf.SingleFieldBuilderV3<
          FloatValue, FloatValue.Builder, FloatValueOrBuilder> dofConfidenceMulBuilder_;
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       * @return Whether the dofConfidenceMul field is set.
       */
      public boolean hasDofConfidenceMul() {
        // An unset field and a nested builder holding 0.0 are told apart here only by whether the
        // builder exists.
        return dofConfidenceMulBuilder_ != null || dofConfidenceMul_ != null;
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       * @return The dofConfidenceMul.
       */
      public FloatValue getDofConfidenceMul() {
        if (dofConfidenceMulBuilder_ == null) {
          // Absent reads as the default FloatValue holding 0.0f.
          return dofConfidenceMul_ == null ? FloatValue.getDefaultInstance() : dofConfidenceMul_;
        } else {
          return dofConfidenceMulBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public Builder setDofConfidenceMul(FloatValue value) {
        // Replaces field 6 outright; a null value throws NullPointerException on this path.
        if (dofConfidenceMulBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          dofConfidenceMul_ = value;
          onChanged();
        } else {
          dofConfidenceMulBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public Builder setDofConfidenceMul(
          FloatValue.Builder builderForValue) {
        if (dofConfidenceMulBuilder_ == null) {
          // The given FloatValue builder is built now; later edits to it are not seen.
          dofConfidenceMul_ = builderForValue.build();
          onChanged();
        } else {
          dofConfidenceMulBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public Builder mergeDofConfidenceMul(FloatValue value) {
        // A stored 0.5 merged with an incoming 0.8 becomes 0.8; merged with an incoming 0.0 it
        // stays 0.5.
        if (dofConfidenceMulBuilder_ == null) {
          if (dofConfidenceMul_ != null) {
            dofConfidenceMul_ =
              FloatValue.newBuilder(dofConfidenceMul_).mergeFrom(value).buildPartial();
          } else {
            dofConfidenceMul_ = value;
          }
          onChanged();
        } else {
          dofConfidenceMulBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public Builder clearDofConfidenceMul() {
        // Both slots are emptied so field 6 reads as absent.
        if (dofConfidenceMulBuilder_ == null) {
          dofConfidenceMul_ = null;
          onChanged();
        } else {
          dofConfidenceMul_ = null;
          dofConfidenceMulBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public FloatValue.Builder getDofConfidenceMulBuilder() {
        
        // The field counts as present from this call on, whatever is done with the returned
        // builder.
        onChanged();
        return getDofConfidenceMulFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      public FloatValueOrBuilder getDofConfidenceMulOrBuilder() {
        if (dofConfidenceMulBuilder_ != null) {
          return dofConfidenceMulBuilder_.getMessageOrBuilder();
        } else {
          return dofConfidenceMul_ == null ?
              FloatValue.getDefaultInstance() : dofConfidenceMul_;
        }
      }
      /**
       * <code>.google.protobuf.FloatValue dof_confidence_mul = 6;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          FloatValue, FloatValue.Builder, FloatValueOrBuilder> 
          getDofConfidenceMulFieldBuilder() {
        // The nested builder starts from the current value and then owns it.
        if (dofConfidenceMulBuilder_ == null) {
          dofConfidenceMulBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              FloatValue, FloatValue.Builder, FloatValueOrBuilder>(
                  getDofConfidenceMul(),
                  getParentForChildren(),
                  isClean());
          dofConfidenceMul_ = null;
        }
        return dofConfidenceMulBuilder_;
      }

      /**
       * Plain FloatValue slot for field 7 under the same two-slot rule.
       */
      private FloatValue laConfidenceMul_;
      private com.google.protobuf.SingleFieldBuilderV3<
          FloatValue, FloatValue.Builder, FloatValueOrBuilder> laConfidenceMulBuilder_;
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       * @return Whether the laConfidenceMul field is set.
       */
      public boolean hasLaConfidenceMul() {
        // Present once either slot is in use.
        return laConfidenceMulBuilder_ != null || laConfidenceMul_ != null;
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       * @return The laConfidenceMul.
       */
      public FloatValue getLaConfidenceMul() {
        if (laConfidenceMulBuilder_ == null) {
          return laConfidenceMul_ == null ? FloatValue.getDefaultInstance() : laConfidenceMul_;
        } else {
          return laConfidenceMulBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public Builder setLaConfidenceMul(FloatValue value) {
        // Stores the given FloatValue, rejecting null when no nested field builder exists.
        if (laConfidenceMulBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          laConfidenceMul_ = value;
          onChanged();
        } else {
          laConfidenceMulBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public Builder setLaConfidenceMul(
          FloatValue.Builder builderForValue) {
        if (laConfidenceMulBuilder_ == null) {
          // Snapshot of the given builder taken at call time.
          laConfidenceMul_ = builderForValue.build();
          onChanged();
        } else {
          laConfidenceMulBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public Builder mergeLaConfidenceMul(FloatValue value) {
        // Merge keeps the stored value when the incoming FloatValue holds 0.0, otherwise takes the
        // incoming value.
        if (laConfidenceMulBuilder_ == null) {
          if (laConfidenceMul_ != null) {
            laConfidenceMul_ =
              FloatValue.newBuilder(laConfidenceMul_).mergeFrom(value).buildPartial();
          } else {
            laConfidenceMul_ = value;
          }
          onChanged();
        } else {
          laConfidenceMulBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public Builder clearLaConfidenceMul() {
        // Field 7 becomes absent with both slots cleared.
        if (laConfidenceMulBuilder_ == null) {
          laConfidenceMul_ = null;
          onChanged();
        } else {
          laConfidenceMul_ = null;
          laConfidenceMulBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public FloatValue.Builder getLaConfidenceMulBuilder() {
        
        // Reports the change and returns the nested builder, making field 7 present.
        onChanged();
        return getLaConfidenceMulFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      public FloatValueOrBuilder getLaConfidenceMulOrBuilder() {
        if (laConfidenceMulBuilder_ != null) {
          return laConfidenceMulBuilder_.getMessageOrBuilder();
        } else {
          return laConfidenceMul_ == null ?
              FloatValue.getDefaultInstance() : laConfidenceMul_;
        }
      }
      /**
       * <code>.google.protobuf.FloatValue la_confidence_mul = 7;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          FloatValue, FloatValue.Builder, FloatValueOrBuilder> 
          getLaConfidenceMulFieldBuilder() {
        // Seeds a new nested builder from the current value and clears the plain slot.
        if (laConfidenceMulBuilder_ == null) {
          laConfidenceMulBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              FloatValue, FloatValue.Builder, FloatValueOrBuilder>(
                  getLaConfidenceMul(),
                  getParentForChildren(),
                  isClean());
          laConfidenceMul_ = null;
        }
        return laConfidenceMulBuilder_;
      }

      /**
       * Plain StringValue slot for field 8, null when absent or when a nested field builder holds
       * it.
       */
      private StringValue reportPath_;
      private com.google.protobuf.SingleFieldBuilderV3<
          StringValue, StringValue.Builder, StringValueOrBuilder> reportPathBuilder_;
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       * @return Whether the reportPath field is set.
       */
      public boolean hasReportPath() {
        // A nested builder holding an empty string still makes this true.
        return reportPathBuilder_ != null || reportPath_ != null;
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       * @return The reportPath.
       */
      public StringValue getReportPath() {
        if (reportPathBuilder_ == null) {
          // Absent reads as the default StringValue, whose value is the empty string.
          return reportPath_ == null ? StringValue.getDefaultInstance() : reportPath_;
        } else {
          return reportPathBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public Builder setReportPath(StringValue value) {
        // Replaces field 8 with the given wrapper; null is rejected on this path.
        if (reportPathBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          reportPath_ = value;
          onChanged();
        } else {
          reportPathBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public Builder setReportPath(
          StringValue.Builder builderForValue) {
        if (reportPathBuilder_ == null) {
          // Builds the given StringValue builder at once.
          reportPath_ = builderForValue.build();
          onChanged();
        } else {
          reportPathBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public Builder mergeReportPath(StringValue value) {
        // A stored wrapper holding a non-empty string is replaced by an incoming non-empty one and
        // kept when the incoming string is empty.
        if (reportPathBuilder_ == null) {
          if (reportPath_ != null) {
            reportPath_ =
              StringValue.newBuilder(reportPath_).mergeFrom(value).buildPartial();
          } else {
            reportPath_ = value;
          }
          onChanged();
        } else {
          reportPathBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public Builder clearReportPath() {
        // Both slots cleared, so field 8 is not written by the built message.
        if (reportPathBuilder_ == null) {
          reportPath_ = null;
          onChanged();
        } else {
          reportPath_ = null;
          reportPathBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public StringValue.Builder getReportPathBuilder() {
        
        // Field 8 counts as present from here on, even if the returned builder is never used.
        onChanged();
        return getReportPathFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      public StringValueOrBuilder getReportPathOrBuilder() {
        if (reportPathBuilder_ != null) {
          return reportPathBuilder_.getMessageOrBuilder();
        } else {
          return reportPath_ == null ?
              StringValue.getDefaultInstance() : reportPath_;
        }
      }
      /**
       * <code>.google.protobuf.StringValue report_path = 8;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          StringValue, StringValue.Builder, StringValueOrBuilder> 
          getReportPathFieldBuilder() {
        // The nested builder takes the current StringValue and becomes its only holder.
        if (reportPathBuilder_ == null) {
          reportPathBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              StringValue, StringValue.Builder, StringValueOrBuilder>(
                  getReportPath(),
                  getParentForChildren(),
                  isClean());
          reportPath_ = null;
        }
        return reportPathBuilder_;
      }
      @Override
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        // Replaces this Builder's unknown fields wholesale; the override only fixes the return
        // type.
        return super.setUnknownFields(unknownFields);
      }

      @Override
      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        // Merges the given unknown fields into those already held, as used by the typed mergeFrom.
        return super.mergeUnknownFields(unknownFields);
      }


      // @@protoc_insertion_point(builder_scope:regstatd2.RegionStatusConfig)
    }

    // @@protoc_insertion_point(class_scope:regstatd2.RegionStatusConfig)
    private static final RegionStatusConfig DEFAULT_INSTANCE;
    static {
      // Built with the no-argument constructor, so every field is absent; it backs
      // getDefaultInstance and the toBuilder shortcut.
      DEFAULT_INSTANCE = new RegionStatusConfig();
    }

    /**
     * Every call returns the same instance, so comparing against it by identity is how the typed
     * mergeFrom detects an empty message.
     */
    public static RegionStatusConfig getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Single parser shared by all parse methods and by parser().
     */
    private static final com.google.protobuf.Parser<RegionStatusConfig>
        PARSER = new com.google.protobuf.AbstractParser<RegionStatusConfig>() {
      @Override
      public RegionStatusConfig parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        // Builds the message straight from the stream; this partial path skips the initialization
        // check, which the public parse methods apply afterwards.
        return new RegionStatusConfig(input, extensionRegistry);
      }
    };

    /**
     * Exposes the shared parser so other code can parse this type, for example inside enclosing
     * messages.
     */
    public static com.google.protobuf.Parser<RegionStatusConfig> parser() {
      return PARSER;
    }

    @Override
    public com.google.protobuf.Parser<RegionStatusConfig> getParserForType() {
      // Same parser, reached through an instance for reflective use.
      return PARSER;
    }

    @Override
    public RegionStatusConfig getDefaultInstanceForType() {
      // Same shared empty instance as getDefaultInstance.
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Set once in the static block below, after the file descriptor exists.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_regstatd2_RegionStatusConfig_descriptor;
  /**
   * Reflective accessor table, created in the static block and bound lazily by
   * ensureFieldAccessorsInitialized.
   */
  private static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_regstatd2_RegionStatusConfig_fieldAccessorTable;

  /**
   * Returns the file-level descriptor built in the static block below.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized file descriptor of regstatd2/region_status_config.proto
    String[] descriptorData = {
      "\n$regstatd2/region_status_config.proto\022\t" +
      "regstatd2\032\036google/protobuf/wrappers.prot" +
      "o\"\356\003\n\022RegionStatusConfig\022;\n\026min_strokes_" +
      "per_region\030\001 \001(\0132\033.google.protobuf.Int32" +
      "Value\022=\n\030integration_time_minutes\030\002 \001(\0132" +
      "\033.google.protobuf.Int32Value\022<\n\027update_" +
      "interval_minutes\030\003 \001(\0132\033.google.protobuf" +
      ".Int32Value\022=\n\030timeout_interval_minutes" +
      "\030\004 \001(\0132\033.google.protobuf.Int32Value\022;\n\026s" +
      "ensor_update_hour_utc\030\005 \001(\0132\033.google.pro" +
      "tobuf.Int32Value\0227\n\022dof_confidence_mul\030\006" +
      " \001(\0132\033.google.protobuf.FloatValue\0226\n\021la_" +
      "confidence_mul\030\007 \001(\0132\033.google.protobuf.F" +
      "loatValue\0221\n\013report_path\030\010 \001(\0132\034.google." +
      "protobuf.StringValueB%\n#com.landetia.prot" +
      "obuf.ltg.regstatd2b\006proto3"
    };
    // Builds the file descriptor from the serialized data above, resolving its references against
    // the wrappers file descriptor listed as its only dependency; this must succeed before any
    // descriptor-based call works.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.WrappersProto.getDescriptor(),
        });
    // The message descriptor is the first message type declared in the file descriptor.
    internal_static_regstatd2_RegionStatusConfig_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // The names must follow the field order of the descriptor; each name is turned into accessor
    // names such as hasMinStrokesPerRegion and getMinStrokesPerRegion, so renaming a method
    // without updating this list breaks reflection.
    internal_static_regstatd2_RegionStatusConfig_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_regstatd2_RegionStatusConfig_descriptor,
        new String[] { "MinStrokesPerRegion", "IntegrationTimeMinutes", "UpdateIntervalMinutes", "TimeoutIntervalMinutes", "SensorUpdateHourUtc", "DofConfidenceMul", "LaConfidenceMul", "ReportPath", });
    // Calls the wrappers descriptor accessor once more so its class is initialized whenever this
    // class is.
    com.google.protobuf.WrappersProto.getDescriptor();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
