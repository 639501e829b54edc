/*
 * Defines the two message types of one schema, plus the static descriptor state they share. Ld is
 * one record: a time, a location, a signal, two enum classifications, several nested detail
 * messages, optional wrapper-typed scalars and two repeated lists of Sd and Sdq messages. LdBatch
 * holds a list of Ld records plus optional packet info. Each message is read-only once created;
 * its nested Builder collects values and hands them over in buildPartial, and a private
 * constructor fills a message directly while parsing tagged input. Writing, size counting,
 * equality and hashing all skip unset submessages and default enums. The static block at the end
 * must run before any descriptor or reflection access, and reading a descriptor triggers it.
 */
package com.landetia.protobuf.ltg.ld;

/**
 * Holds the message types, their read interfaces and the shared descriptor fields. Everything here
 * is static or nested, and the private constructor keeps the holder itself from being created.
 */
public final class LdOuterClass {
  private LdOuterClass() {}

  /**
   * Leaves the registry unchanged because the body is empty, so calling it with any registry has
   * the same effect as not calling it.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }

  /**
   * Entry point for the full registry type. It forwards to the lite overload so both kinds of
   * registry are handled the same way.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistry registry) {
    // The cast is what selects the ExtensionRegistryLite overload. Without it, overload resolution
    // would pick this same method again and recurse until the stack overflows.
    registerAllExtensions(
        (com.google.protobuf.ExtensionRegistryLite) registry);
  }
  /**
   * Read-only view that both Ld and Ld.Builder implement, so code can read a finished message or
   * one still being built through the same calls. Each submessage field has three forms: hasX for
   * presence, getX returning a non-null value, and getXOrBuilder for reading without forcing a
   * build. Each enum field exposes both its raw wire number and a typed constant. Each repeated
   * field offers whole-list, indexed and count forms.
   */
  public interface LdOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>.units.TimeNanos time = 1;</code>
     * @return Whether the time field is set.
     */
    boolean hasTime();
    /**
     * <code>.units.TimeNanos time = 1;</code>
     * @return The time.
     */
    com.landetia.protobuf.ltg.units.Time.TimeNanos getTime();
    /**
     * <code>.units.TimeNanos time = 1;</code>
     */
    com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder getTimeOrBuilder();

    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     * @return Whether the location field is set.
     */
    boolean hasLocation();
    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     * @return The location.
     */
    com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate getLocation();
    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     */
    com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder getLocationOrBuilder();

    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     * @return Whether the signal field is set.
     */
    boolean hasSignal();
    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     * @return The signal.
     */
    com.google.protobuf.FloatValue getSignal();
    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     */
    com.google.protobuf.FloatValueOrBuilder getSignalOrBuilder();

    /**
     * <code>.types.LightningClassification event_type = 4;</code>
     * @return The enum numeric value on the wire for eventType.
     */
    int getEventTypeValue();
    /**
     * <code>.types.LightningClassification event_type = 4;</code>
     * @return The eventType.
     */
    com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification getEventType();

    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> 
        getSensorReportsList();
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    com.landetia.protobuf.ltg.sd.SdOuterClass.Sd getSensorReports(int index);
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    int getSensorReportsCount();
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    java.util.List<? extends com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder> 
        getSensorReportsOrBuilderList();
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder getSensorReportsOrBuilder(
        int index);

    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     * @return Whether the quality field is set.
     */
    boolean hasQuality();
    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     * @return The quality.
     */
    com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality getQuality();
    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     */
    com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder getQualityOrBuilder();

    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     * @return Whether the waveform field is set.
     */
    boolean hasWaveform();
    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     * @return The waveform.
     */
    com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform getWaveform();
    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     */
    com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder getWaveformOrBuilder();

    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     * @return Whether the damageInfo field is set.
     */
    boolean hasDamageInfo();
    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     * @return The damageInfo.
     */
    com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo getDamageInfo();
    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     */
    com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder getDamageInfoOrBuilder();

    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     * @return Whether the calcInfo field is set.
     */
    boolean hasCalcInfo();
    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     * @return The calcInfo.
     */
    com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo getCalcInfo();
    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     */
    com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder getCalcInfoOrBuilder();

    /**
     * <code>.types.MeasurementType measurement_type = 66;</code>
     * @return The enum numeric value on the wire for measurementType.
     */
    int getMeasurementTypeValue();
    /**
     * <code>.types.MeasurementType measurement_type = 66;</code>
     * @return The measurementType.
     */
    com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType getMeasurementType();

    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     * @return Whether the multiplicity field is set.
     */
    boolean hasMultiplicity();
    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     * @return The multiplicity.
     */
    com.google.protobuf.UInt32Value getMultiplicity();
    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     */
    com.google.protobuf.UInt32ValueOrBuilder getMultiplicityOrBuilder();

    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     * @return Whether the cpCount field is set.
     */
    boolean hasCpCount();
    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     * @return The cpCount.
     */
    com.google.protobuf.UInt32Value getCpCount();
    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     */
    com.google.protobuf.UInt32ValueOrBuilder getCpCountOrBuilder();

    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     * @return Whether the altitudeUncertainty field is set.
     */
    boolean hasAltitudeUncertainty();
    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     * @return The altitudeUncertainty.
     */
    com.google.protobuf.FloatValue getAltitudeUncertainty();
    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     */
    com.google.protobuf.FloatValueOrBuilder getAltitudeUncertaintyOrBuilder();

    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     * @return Whether the simulated field is set.
     */
    boolean hasSimulated();
    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     * @return The simulated.
     */
    com.google.protobuf.BoolValue getSimulated();
    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     */
    com.google.protobuf.BoolValueOrBuilder getSimulatedOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     * @return Whether the networkId field is set.
     */
    boolean hasNetworkId();
    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     * @return The networkId.
     */
    com.google.protobuf.Int32Value getNetworkId();
    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     */
    com.google.protobuf.Int32ValueOrBuilder getNetworkIdOrBuilder();

    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     * @return Whether the trackId field is set.
     */
    boolean hasTrackId();
    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     * @return The trackId.
     */
    com.google.protobuf.Int32Value getTrackId();
    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     */
    com.google.protobuf.Int32ValueOrBuilder getTrackIdOrBuilder();

    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     * @return Whether the flashId field is set.
     */
    boolean hasFlashId();
    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     * @return The flashId.
     */
    com.google.protobuf.Int64Value getFlashId();
    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     */
    com.google.protobuf.Int64ValueOrBuilder getFlashIdOrBuilder();

    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> 
        getSensorQualityRecordsList();
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq getSensorQualityRecords(int index);
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    int getSensorQualityRecordsCount();
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    java.util.List<? extends com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder> 
        getSensorQualityRecordsOrBuilderList();
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder getSensorQualityRecordsOrBuilder(
        int index);
  }
  /**
   * Protobuf type {@code ld.Ld}
   */
  public  static final class Ld extends
      com.google.protobuf.GeneratedMessageV3 implements
      LdOrBuilder {
  /**
   * Ld is the finished message. Its fields are private and have no setters, and they are filled
   * only by the parsing constructor or by Builder.buildPartial. The fixed serialVersionUID covers
   * Java serialization of the class.
   */
  private static final long serialVersionUID = 0L;
    // Use Ld.newBuilder() to construct.
    private Ld(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Only Builder.buildPartial calls this, passing itself. Right after this call the fields
      // still hold Java defaults, with both lists null, until buildPartial assigns each field of
      // the new instance.
      super(builder);
    }
    /**
     * Default state: both enums are 0 and both lists are the shared immutable empty list. Every
     * submessage field stays null, which the has-methods read as unset. DEFAULT_INSTANCE,
     * newInstance and the parsing constructor all start from this state.
     */
    private Ld() {
      eventType_ = 0;
      sensorReports_ = java.util.Collections.emptyList();
      measurementType_ = 0;
      sensorQualityRecords_ = java.util.Collections.emptyList();
    }

    /**
     * Returns a new Ld in the default state set by the no-argument constructor, for the library
     * base class to use when it needs a blank instance.
     */
    @java.lang.Override
    @SuppressWarnings({"unused"})
    protected java.lang.Object newInstance(
        UnusedPrivateParameter unused) {
      return new Ld();
    }

    /**
     * Returns the fields this schema does not declare that were collected during parsing or
     * carried over from a builder. writeTo emits them again, so unknown data survives a
     * read-and-write round trip.
     */
    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      return this.unknownFields;
    }
    /**
     * Parsing constructor used by PARSER. It reads tag/value pairs until the input ends or an
     * end-group tag appears, filling fields in place. A wire tag is (fieldNumber << 3) | wireType,
     * so each case label below is a precomputed tag.
     */
    private Ld(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Runs the default constructor first, so lists start as the shared empty list and enums at
      // 0. A field absent from the input keeps that default.
      this();
      // A null registry fails at once, before any bytes are read.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      // Local flags for the two repeated fields. Bit 0x1 means sensorReports_ has been replaced by
      // a fresh ArrayList, and bit 0x2 means the same for sensorQualityRecords_. The first element
      // uses them to allocate its list, and the finally block uses them to decide which lists to
      // freeze.
      int mutable_bitField0_ = 0;
      // Collects every field this message does not declare, so those bytes are kept rather than
      // dropped.
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 once the input is used up, and case 0 treats that as the end of the
          // message.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2 (1*8 + 2), a length-delimited submessage. If time
            // already appeared earlier in the same input, the new occurrence is merged into the
            // old one instead of replacing it, as the wire format requires for singular message
            // fields.
            case 10: {
              com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder subBuilder = null;
              if (time_ != null) {
                subBuilder = time_.toBuilder();
              }
              // readMessage reads the length prefix and parses exactly that many bytes with the
              // TimeNanos parser before returning to the outer message.
              time_ = input.readMessage(com.landetia.protobuf.ltg.units.Time.TimeNanos.parser(), extensionRegistry);
              // This step runs only when a value was already present. The earlier value's builder
              // absorbs the newly read fields, and the partial build skips initialization checks.
              // For example, if two time records arrive and each sets different subfields, both
              // sets of subfields end up in one TimeNanos.
              if (subBuilder != null) {
                subBuilder.mergeFrom(time_);
                time_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 18 is field 2 (2*8 + 2). location follows the same merge-on-repeat rule as time.
            case 18: {
              com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder subBuilder = null;
              if (location_ != null) {
                subBuilder = location_.toBuilder();
              }
              location_ = input.readMessage(com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(location_);
                location_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 26 is field 3 (3*8 + 2). signal is a FloatValue wrapper, so it is a nested
            // message that follows the same merge rule, and its presence is tracked by the field
            // being non-null.
            case 26: {
              com.google.protobuf.FloatValue.Builder subBuilder = null;
              if (signal_ != null) {
                subBuilder = signal_.toBuilder();
              }
              signal_ = input.readMessage(com.google.protobuf.FloatValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(signal_);
                signal_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 32 is field 4 with wire type 0 (4*8 + 0), a varint enum.
            case 32: {
              int rawValue = input.readEnum();

              // The raw number is stored without being checked against the enum's constants, so a
              // number this code does not know is kept and written out again. getEventType reports
              // such numbers as UNRECOGNIZED.
              eventType_ = rawValue;
              break;
            }
            // Tag 42 is field 5 (5*8 + 2). Each occurrence appends one Sd in stream order;
            // repeated entries are never merged with each other.
            case 42: {
              // On the first element, the shared empty list from the default constructor is
              // replaced by a private ArrayList. Bit 0x1 records the swap so later elements reuse
              // that list.
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                sensorReports_ = new java.util.ArrayList<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd>();
                mutable_bitField0_ |= 0x00000001;
              }
              sensorReports_.add(
                  input.readMessage(com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.parser(), extensionRegistry));
              break;
            }
            // Tag 50 is field 6 (6*8 + 2). quality is merged into any earlier occurrence like the
            // other singular submessages.
            case 50: {
              com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder subBuilder = null;
              if (quality_ != null) {
                subBuilder = quality_.toBuilder();
              }
              quality_ = input.readMessage(com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(quality_);
                quality_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 58 is field 7 (7*8 + 2). waveform is merged on repeat.
            case 58: {
              com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder subBuilder = null;
              if (waveform_ != null) {
                subBuilder = waveform_.toBuilder();
              }
              waveform_ = input.readMessage(com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(waveform_);
                waveform_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 66 is field 8 (8*8 + 2), damage_info. This tag value is unrelated to field
            // number 66 (measurement_type), whose tag is 528 below.
            case 66: {
              com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder subBuilder = null;
              if (damageInfo_ != null) {
                subBuilder = damageInfo_.toBuilder();
              }
              damageInfo_ = input.readMessage(com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(damageInfo_);
                damageInfo_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 74 is field 9 (9*8 + 2), calc_info. Field number 74 is a different field, and
            // its tag is 594 below.
            case 74: {
              com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder subBuilder = null;
              if (calcInfo_ != null) {
                subBuilder = calcInfo_.toBuilder();
              }
              calcInfo_ = input.readMessage(com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(calcInfo_);
                calcInfo_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 528 is field 66 with wire type 0 (66*8 + 0). Because 528 is above 127, this tag
            // takes two varint bytes on the wire, unlike the one-byte tags of fields 1 to 9.
            case 528: {
              int rawValue = input.readEnum();

              // As with event_type, the number is kept exactly as read, whether or not the enum
              // defines it.
              measurementType_ = rawValue;
              break;
            }
            // Tag 538 is field 67 (67*8 + 2), a UInt32Value wrapper merged on repeat.
            case 538: {
              com.google.protobuf.UInt32Value.Builder subBuilder = null;
              if (multiplicity_ != null) {
                subBuilder = multiplicity_.toBuilder();
              }
              multiplicity_ = input.readMessage(com.google.protobuf.UInt32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(multiplicity_);
                multiplicity_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 546 is field 68 (68*8 + 2), also a UInt32Value wrapper.
            case 546: {
              com.google.protobuf.UInt32Value.Builder subBuilder = null;
              if (cpCount_ != null) {
                subBuilder = cpCount_.toBuilder();
              }
              cpCount_ = input.readMessage(com.google.protobuf.UInt32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(cpCount_);
                cpCount_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 554 is field 69 (69*8 + 2), a FloatValue wrapper.
            case 554: {
              com.google.protobuf.FloatValue.Builder subBuilder = null;
              if (altitudeUncertainty_ != null) {
                subBuilder = altitudeUncertainty_.toBuilder();
              }
              altitudeUncertainty_ = input.readMessage(com.google.protobuf.FloatValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(altitudeUncertainty_);
                altitudeUncertainty_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 562 is field 70 (70*8 + 2), a BoolValue wrapper. A wrapper holding false still
            // counts as present, which a plain bool field could not express.
            case 562: {
              com.google.protobuf.BoolValue.Builder subBuilder = null;
              if (simulated_ != null) {
                subBuilder = simulated_.toBuilder();
              }
              simulated_ = input.readMessage(com.google.protobuf.BoolValue.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(simulated_);
                simulated_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 570 is field 71 (71*8 + 2), an Int32Value wrapper.
            case 570: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (networkId_ != null) {
                subBuilder = networkId_.toBuilder();
              }
              networkId_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(networkId_);
                networkId_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 578 is field 72 (72*8 + 2), an Int32Value wrapper.
            case 578: {
              com.google.protobuf.Int32Value.Builder subBuilder = null;
              if (trackId_ != null) {
                subBuilder = trackId_.toBuilder();
              }
              trackId_ = input.readMessage(com.google.protobuf.Int32Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(trackId_);
                trackId_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 586 is field 73 (73*8 + 2), an Int64Value wrapper carrying a long.
            case 586: {
              com.google.protobuf.Int64Value.Builder subBuilder = null;
              if (flashId_ != null) {
                subBuilder = flashId_.toBuilder();
              }
              flashId_ = input.readMessage(com.google.protobuf.Int64Value.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(flashId_);
                flashId_ = subBuilder.buildPartial();
              }

              break;
            }
            // Tag 594 is field 74 (74*8 + 2). The list is created lazily as for sensor_reports,
            // tracked by bit 0x2.
            case 594: {
              if (!((mutable_bitField0_ & 0x00000002) != 0)) {
                sensorQualityRecords_ = new java.util.ArrayList<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq>();
                mutable_bitField0_ |= 0x00000002;
              }
              sensorQualityRecords_.add(
                  input.readMessage(com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.parser(), extensionRegistry));
              break;
            }
            // Any other tag goes to parseUnknownField, which stores it in unknownFields. This
            // includes a known field number sent with an unexpected wire type, because the switch
            // matches whole tags. parseUnknownField returns false for an end-group tag, and that
            // ends this message.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches the partly filled message to the exception, so callers such as
        // Builder.mergeFrom can still recover the fields read before the error.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped into InvalidProtocolBufferException, which also carries
        // the partial message.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Runs on success and on failure alike. Lists replaced during this parse are wrapped
        // unmodifiable, so neither the finished message nor a partial one attached to an exception
        // exposes a mutable list. A list never touched is still the immutable empty list and needs
        // no wrapping.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          sensorReports_ = java.util.Collections.unmodifiableList(sensorReports_);
        }
        if (((mutable_bitField0_ & 0x00000002) != 0)) {
          sensorQualityRecords_ = java.util.Collections.unmodifiableList(sensorQualityRecords_);
        }
        // Unknown fields are frozen into an immutable set at the same point.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    /**
     * Returns the schema descriptor for Ld. Reading it from the outer class triggers that class's
     * static block if it has not run yet, so the value is set before use.
     */
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_Ld_descriptor;
    }

    /**
     * Returns the reflection table behind the library's generic field access, such as getField and
     * setField. On first use, ensureFieldAccessorsInitialized binds the accessor names to methods
     * of Ld and Ld.Builder; later calls return the same bound table.
     */
    @java.lang.Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_Ld_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.class, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder.class);
    }

    /**
     * The field-number constants are also mixed into hashCode, so changing one changes every hash
     * value.
     */
    public static final int TIME_FIELD_NUMBER = 1;
    /**
     * Null means unset; a message field has no other way to mark absence.
     */
    private com.landetia.protobuf.ltg.units.Time.TimeNanos time_;
    /**
     * <code>.units.TimeNanos time = 1;</code>
     * @return Whether the time field is set.
     */
    public boolean hasTime() {
      // Presence is a plain null check, so a TimeNanos equal to its own default instance still
      // counts as set.
      return time_ != null;
    }
    /**
     * <code>.units.TimeNanos time = 1;</code>
     * @return The time.
     */
    public com.landetia.protobuf.ltg.units.Time.TimeNanos getTime() {
      // Never returns null; an unset field reads as TimeNanos's default instance. Because unset
      // and set-to-default read the same here, hasTime is the only way to tell them apart.
      return time_ == null ? com.landetia.protobuf.ltg.units.Time.TimeNanos.getDefaultInstance() : time_;
    }
    /**
     * <code>.units.TimeNanos time = 1;</code>
     */
    public com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder getTimeOrBuilder() {
      // A finished Ld has no nested builders, so the read view is simply the message returned by
      // getTime.
      return getTime();
    }

    public static final int LOCATION_FIELD_NUMBER = 2;
    /**
     * Same null-means-unset rule as time_.
     */
    private com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate location_;
    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     * @return Whether the location field is set.
     */
    public boolean hasLocation() {
      return location_ != null;
    }
    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     * @return The location.
     */
    public com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate getLocation() {
      // An unset location reads as the default GeoCoordinate rather than null, so values read from
      // it are defaults unless hasLocation is true.
      return location_ == null ? com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.getDefaultInstance() : location_;
    }
    /**
     * <code>.units.GeoCoordinate location = 2;</code>
     */
    public com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder getLocationOrBuilder() {
      return getLocation();
    }

    public static final int SIGNAL_FIELD_NUMBER = 3;
    /**
     * The FloatValue wrapper lets an absent signal be told apart from a reported 0.0. Absent is
     * null here, while a present wrapper holding 0.0 is non-null.
     */
    private com.google.protobuf.FloatValue signal_;
    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     * @return Whether the signal field is set.
     */
    public boolean hasSignal() {
      return signal_ != null;
    }
    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     * @return The signal.
     */
    public com.google.protobuf.FloatValue getSignal() {
      // Returns the default FloatValue, whose value reads as 0.0, when signal is unset.
      return signal_ == null ? com.google.protobuf.FloatValue.getDefaultInstance() : signal_;
    }
    /**
     * <code>.google.protobuf.FloatValue signal = 3;</code>
     */
    public com.google.protobuf.FloatValueOrBuilder getSignalOrBuilder() {
      return getSignal();
    }

    public static final int EVENT_TYPE_FIELD_NUMBER = 4;
    /**
     * Raw wire number of the enum, 0 by default. It is stored as an int so numbers outside the
     * enum survive parsing and writing.
     */
    private int eventType_;
    /**
     * <code>.types.LightningClassification event_type = 4;</code>
     * @return The enum numeric value on the wire for eventType.
     */
    public int getEventTypeValue() {
      // Returns the stored number unchanged, including numbers the enum does not define.
      return eventType_;
    }
    /**
     * <code>.types.LightningClassification event_type = 4;</code>
     * @return The eventType.
     */
    public com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification getEventType() {
      // valueOf(int) returns null for a number that matches no constant, and that case maps to
      // UNRECOGNIZED; the annotation silences the deprecation warning valueOf carries. For
      // example, if the input carried 999 and no constant has that number, getEventTypeValue
      // returns 999 while this returns UNRECOGNIZED.
      @SuppressWarnings("deprecation")
      com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification result = com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.valueOf(eventType_);
      return result == null ? com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.UNRECOGNIZED : result;
    }

    public static final int SENSOR_REPORTS_FIELD_NUMBER = 5;
    /**
     * Sd entries in wire order. After parsing, the list is either the shared empty list or an
     * unmodifiable wrapper, so returning it directly does not let a caller change the message.
     */
    private java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> sensorReports_;
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    public java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> getSensorReportsList() {
      // The internal list is returned as is, without a copy.
      return sensorReports_;
    }
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    public java.util.List<? extends com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder> 
        getSensorReportsOrBuilderList() {
      // The same list object as getSensorReportsList, typed through the read interface; no copy is
      // made.
      return sensorReports_;
    }
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    public int getSensorReportsCount() {
      // Size of the internal list; 0 when no Sd entry was parsed or added.
      return sensorReports_.size();
    }
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    public com.landetia.protobuf.ltg.sd.SdOuterClass.Sd getSensorReports(int index) {
      // Index checking comes from List.get, which throws IndexOutOfBoundsException for an index
      // outside 0 to count-1.
      return sensorReports_.get(index);
    }
    /**
     * <code>repeated .sd.Sd sensor_reports = 5;</code>
     */
    public com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder getSensorReportsOrBuilder(
        int index) {
      return sensorReports_.get(index);
    }

    public static final int QUALITY_FIELD_NUMBER = 6;
    /**
     * Null until a quality submessage is parsed or supplied through the builder.
     */
    private com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality quality_;
    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     * @return Whether the quality field is set.
     */
    public boolean hasQuality() {
      return quality_ != null;
    }
    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     * @return The quality.
     */
    public com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality getQuality() {
      // An unset quality reads as LdLocationQuality's default instance rather than null.
      return quality_ == null ? com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.getDefaultInstance() : quality_;
    }
    /**
     * <code>.ld.LdLocationQuality quality = 6;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder getQualityOrBuilder() {
      return getQuality();
    }

    public static final int WAVEFORM_FIELD_NUMBER = 7;
    /**
     * waveform follows the same presence rule: null means unset.
     */
    private com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform waveform_;
    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     * @return Whether the waveform field is set.
     */
    public boolean hasWaveform() {
      return waveform_ != null;
    }
    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     * @return The waveform.
     */
    public com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform getWaveform() {
      // Returns the default LdWaveform when unset, so callers can read from it without a null
      // check.
      return waveform_ == null ? com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.getDefaultInstance() : waveform_;
    }
    /**
     * <code>.ld.LdWaveform waveform = 7;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder getWaveformOrBuilder() {
      return getWaveform();
    }

    public static final int DAMAGE_INFO_FIELD_NUMBER = 8;
    /**
     * damage_info is held the same way: null until set.
     */
    private com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo damageInfo_;
    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     * @return Whether the damageInfo field is set.
     */
    public boolean hasDamageInfo() {
      return damageInfo_ != null;
    }
    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     * @return The damageInfo.
     */
    public com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo getDamageInfo() {
      return damageInfo_ == null ? com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.getDefaultInstance() : damageInfo_;
    }
    /**
     * <code>.ld.LdDamageInfo damage_info = 8;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder getDamageInfoOrBuilder() {
      return getDamageInfo();
    }

    public static final int CALC_INFO_FIELD_NUMBER = 9;
    /**
     * calc_info is null until set, like the other singular submessages.
     */
    private com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo calcInfo_;
    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     * @return Whether the calcInfo field is set.
     */
    public boolean hasCalcInfo() {
      return calcInfo_ != null;
    }
    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     * @return The calcInfo.
     */
    public com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo getCalcInfo() {
      return calcInfo_ == null ? com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.getDefaultInstance() : calcInfo_;
    }
    /**
     * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder getCalcInfoOrBuilder() {
      return getCalcInfo();
    }

    public static final int MEASUREMENT_TYPE_FIELD_NUMBER = 66;
    /**
     * Raw number for field 66. As with eventType_, numbers the enum lacks are kept.
     */
    private int measurementType_;
    /**
     * <code>.types.MeasurementType measurement_type = 66;</code>
     * @return The enum numeric value on the wire for measurementType.
     */
    public int getMeasurementTypeValue() {
      // Returns the stored number unchanged, known or not.
      return measurementType_;
    }
    /**
     * <code>.types.MeasurementType measurement_type = 66;</code>
     * @return The measurementType.
     */
    public com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType getMeasurementType() {
      // Maps the stored number to a constant, or to UNRECOGNIZED when no constant has that number.
      // The raw number is still available through getMeasurementTypeValue.
      @SuppressWarnings("deprecation")
      com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType result = com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.valueOf(measurementType_);
      return result == null ? com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.UNRECOGNIZED : result;
    }

    public static final int MULTIPLICITY_FIELD_NUMBER = 67;
    /**
     * UInt32Value wrapper, so hasMultiplicity separates "not present" from a present 0. The
     * wrapped value is unsigned on the wire but read in Java as an int, so values above 2147483647
     * come back negative.
     */
    private com.google.protobuf.UInt32Value multiplicity_;
    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     * @return Whether the multiplicity field is set.
     */
    public boolean hasMultiplicity() {
      return multiplicity_ != null;
    }
    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     * @return The multiplicity.
     */
    public com.google.protobuf.UInt32Value getMultiplicity() {
      // When unset, returns the default wrapper, whose value reads as 0, the same as a present 0;
      // check hasMultiplicity first.
      return multiplicity_ == null ? com.google.protobuf.UInt32Value.getDefaultInstance() : multiplicity_;
    }
    /**
     * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
     */
    public com.google.protobuf.UInt32ValueOrBuilder getMultiplicityOrBuilder() {
      return getMultiplicity();
    }

    public static final int CP_COUNT_FIELD_NUMBER = 68;
    /**
     * Another UInt32Value, with the same presence and unsigned-in-int rules as multiplicity_.
     */
    private com.google.protobuf.UInt32Value cpCount_;
    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     * @return Whether the cpCount field is set.
     */
    public boolean hasCpCount() {
      return cpCount_ != null;
    }
    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     * @return The cpCount.
     */
    public com.google.protobuf.UInt32Value getCpCount() {
      return cpCount_ == null ? com.google.protobuf.UInt32Value.getDefaultInstance() : cpCount_;
    }
    /**
     * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
     */
    public com.google.protobuf.UInt32ValueOrBuilder getCpCountOrBuilder() {
      return getCpCount();
    }

    public static final int ALTITUDE_UNCERTAINTY_FIELD_NUMBER = 69;
    /**
     * FloatValue wrapper. A null field means no altitude uncertainty was given, which differs from
     * a given 0.0.
     */
    private com.google.protobuf.FloatValue altitudeUncertainty_;
    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     * @return Whether the altitudeUncertainty field is set.
     */
    public boolean hasAltitudeUncertainty() {
      return altitudeUncertainty_ != null;
    }
    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     * @return The altitudeUncertainty.
     */
    public com.google.protobuf.FloatValue getAltitudeUncertainty() {
      return altitudeUncertainty_ == null ? com.google.protobuf.FloatValue.getDefaultInstance() : altitudeUncertainty_;
    }
    /**
     * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
     */
    public com.google.protobuf.FloatValueOrBuilder getAltitudeUncertaintyOrBuilder() {
      return getAltitudeUncertainty();
    }

    public static final int SIMULATED_FIELD_NUMBER = 70;
    /**
     * BoolValue wrapper with three states: unset (null), present false and present true.
     * getSimulated().getValue() alone cannot tell unset from false.
     */
    private com.google.protobuf.BoolValue simulated_;
    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     * @return Whether the simulated field is set.
     */
    public boolean hasSimulated() {
      return simulated_ != null;
    }
    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     * @return The simulated.
     */
    public com.google.protobuf.BoolValue getSimulated() {
      // An unset simulated reads as the default BoolValue, whose value is false.
      return simulated_ == null ? com.google.protobuf.BoolValue.getDefaultInstance() : simulated_;
    }
    /**
     * <code>.google.protobuf.BoolValue simulated = 70;</code>
     */
    public com.google.protobuf.BoolValueOrBuilder getSimulatedOrBuilder() {
      return getSimulated();
    }

    public static final int NETWORK_ID_FIELD_NUMBER = 71;
    /**
     * Int32Value wrapper. Null means absent, so a present 0 can still be represented.
     */
    private com.google.protobuf.Int32Value networkId_;
    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     * @return Whether the networkId field is set.
     */
    public boolean hasNetworkId() {
      return networkId_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     * @return The networkId.
     */
    public com.google.protobuf.Int32Value getNetworkId() {
      return networkId_ == null ? com.google.protobuf.Int32Value.getDefaultInstance() : networkId_;
    }
    /**
     * <code>.google.protobuf.Int32Value network_id = 71;</code>
     */
    public com.google.protobuf.Int32ValueOrBuilder getNetworkIdOrBuilder() {
      return getNetworkId();
    }

    public static final int TRACK_ID_FIELD_NUMBER = 72;
    /**
     * Another Int32Value, with null meaning absent.
     */
    private com.google.protobuf.Int32Value trackId_;
    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     * @return Whether the trackId field is set.
     */
    public boolean hasTrackId() {
      return trackId_ != null;
    }
    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     * @return The trackId.
     */
    public com.google.protobuf.Int32Value getTrackId() {
      return trackId_ == null ? com.google.protobuf.Int32Value.getDefaultInstance() : trackId_;
    }
    /**
     * <code>.google.protobuf.Int32Value track_id = 72;</code>
     */
    public com.google.protobuf.Int32ValueOrBuilder getTrackIdOrBuilder() {
      return getTrackId();
    }

    public static final int FLASH_ID_FIELD_NUMBER = 73;
    /**
     * Int64Value wrapper, so the value is a long. Presence is again a null check.
     */
    private com.google.protobuf.Int64Value flashId_;
    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     * @return Whether the flashId field is set.
     */
    public boolean hasFlashId() {
      return flashId_ != null;
    }
    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     * @return The flashId.
     */
    public com.google.protobuf.Int64Value getFlashId() {
      return flashId_ == null ? com.google.protobuf.Int64Value.getDefaultInstance() : flashId_;
    }
    /**
     * <code>.google.protobuf.Int64Value flash_id = 73;</code>
     */
    public com.google.protobuf.Int64ValueOrBuilder getFlashIdOrBuilder() {
      return getFlashId();
    }

    public static final int SENSOR_QUALITY_RECORDS_FIELD_NUMBER = 74;
    /**
     * Sdq entries in wire order, frozen the same way as sensorReports_, so handing the list out
     * directly does not allow changes.
     */
    private java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> sensorQualityRecords_;
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    public java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> getSensorQualityRecordsList() {
      return sensorQualityRecords_;
    }
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    public java.util.List<? extends com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder> 
        getSensorQualityRecordsOrBuilderList() {
      return sensorQualityRecords_;
    }
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    public int getSensorQualityRecordsCount() {
      // Size of the internal list; 0 when the field never appeared.
      return sensorQualityRecords_.size();
    }
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    public com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq getSensorQualityRecords(int index) {
      // Throws IndexOutOfBoundsException for an index outside 0 to count-1, as List.get does.
      return sensorQualityRecords_.get(index);
    }
    /**
     * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
     */
    public com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder getSensorQualityRecordsOrBuilder(
        int index) {
      return sensorQualityRecords_.get(index);
    }

    /**
     * Cache for isInitialized: -1 means not yet computed, 1 means true and 0 means false. No field
     * here is required, so the check has nothing to inspect and the cache only moves from -1 to 1.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      // The first call records the answer so later calls return at once.
      memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Writes the declared fields in ascending field-number order, then the unknown fields. Null
     * submessages, default enums and empty lists produce no bytes. getSerializedSize must count
     * exactly the same output.
     */
    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // A singular submessage is written only when it is non-null. getTime is called instead of
      // reading time_, but it returns the same object here.
      if (time_ != null) {
        output.writeMessage(1, getTime());
      }
      if (location_ != null) {
        output.writeMessage(2, getLocation());
      }
      if (signal_ != null) {
        output.writeMessage(3, getSignal());
      }
      // The enum is skipped when it equals the number of LIGHTNING_CLASSIFICATION_UNSPECIFIED, so
      // the default value adds no bytes. Any other number, including one the enum does not define,
      // is written as is.
      if (eventType_ != com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED.getNumber()) {
        output.writeEnum(4, eventType_);
      }
      // Each element is written as its own tagged, length-prefixed record under field 5, in list
      // order. Parsing appends them back in the same order.
      for (int i = 0; i < sensorReports_.size(); i++) {
        output.writeMessage(5, sensorReports_.get(i));
      }
      if (quality_ != null) {
        output.writeMessage(6, getQuality());
      }
      if (waveform_ != null) {
        output.writeMessage(7, getWaveform());
      }
      if (damageInfo_ != null) {
        output.writeMessage(8, getDamageInfo());
      }
      if (calcInfo_ != null) {
        output.writeMessage(9, getCalcInfo());
      }
      // Same skip rule as event_type, compared against MEASUREMENT_TYPE_UNSPECIFIED's number.
      if (measurementType_ != com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED.getNumber()) {
        output.writeEnum(66, measurementType_);
      }
      if (multiplicity_ != null) {
        output.writeMessage(67, getMultiplicity());
      }
      if (cpCount_ != null) {
        output.writeMessage(68, getCpCount());
      }
      if (altitudeUncertainty_ != null) {
        output.writeMessage(69, getAltitudeUncertainty());
      }
      if (simulated_ != null) {
        output.writeMessage(70, getSimulated());
      }
      if (networkId_ != null) {
        output.writeMessage(71, getNetworkId());
      }
      if (trackId_ != null) {
        output.writeMessage(72, getTrackId());
      }
      if (flashId_ != null) {
        output.writeMessage(73, getFlashId());
      }
      // Field 74's entries are written last among the declared fields, one record per element in
      // list order.
      for (int i = 0; i < sensorQualityRecords_.size(); i++) {
        output.writeMessage(74, sensorQualityRecords_.get(i));
      }
      // Unknown fields are written after all declared fields, so data from field numbers this
      // schema lacks is emitted again even if it arrived in between known fields.
      unknownFields.writeTo(output);
    }

    /**
     * Must count exactly what writeTo emits, under the same conditions. An enclosing message
     * writes this number as the length prefix before calling writeTo, so any mismatch would
     * misframe every byte that follows.
     */
    @java.lang.Override
    public int getSerializedSize() {
      // memoizedSize is -1 until the first call. After that the stored size is returned without
      // recounting, which holds because an Ld never changes after it is created.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Each computeMessageSize call counts the tag, the length varint and the body. For example,
      // a time submessage with a 5-byte body costs 1 tag byte + 1 length byte + 5 = 7 bytes.
      if (time_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, getTime());
      }
      if (location_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, getLocation());
      }
      if (signal_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(3, getSignal());
      }
      // computeEnumSize counts the one-byte tag for field 4 plus the varint of the value; for
      // example, value 2 costs 1 + 1 = 2 bytes.
      if (eventType_ != com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.LIGHTNING_CLASSIFICATION_UNSPECIFIED.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(4, eventType_);
      }
      // Each element counts separately, because each carries its own tag and length prefix on the
      // wire.
      for (int i = 0; i < sensorReports_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, sensorReports_.get(i));
      }
      if (quality_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(6, getQuality());
      }
      if (waveform_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(7, getWaveform());
      }
      if (damageInfo_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(8, getDamageInfo());
      }
      if (calcInfo_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(9, getCalcInfo());
      }
      // For field 66 the tag alone takes 2 bytes, so a value of 3 costs 2 + 1 = 3 bytes in total.
      if (measurementType_ != com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.MEASUREMENT_TYPE_UNSPECIFIED.getNumber()) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(66, measurementType_);
      }
      // Wrapper fields use the two-byte tags of fields 67 to 73, plus a length byte and the
      // wrapper's own body.
      if (multiplicity_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(67, getMultiplicity());
      }
      if (cpCount_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(68, getCpCount());
      }
      if (altitudeUncertainty_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(69, getAltitudeUncertainty());
      }
      if (simulated_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(70, getSimulated());
      }
      if (networkId_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(71, getNetworkId());
      }
      if (trackId_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(72, getTrackId());
      }
      if (flashId_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(73, getFlashId());
      }
      for (int i = 0; i < sensorQualityRecords_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(74, sensorQualityRecords_.get(i));
      }
      // Unknown fields add exactly the bytes writeTo will copy out.
      size += unknownFields.getSerializedSize();
      // Storing the total makes later calls, including the one a parent makes before writeTo,
      // return at once.
      memoizedSize = size;
      return size;
    }

    /**
     * Field-by-field equality over every declared field and the unknown fields. For each
     * submessage, presence is compared before value, so unset and set-to-default are not equal.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      // Any object that is not an Ld goes to the base class comparison.
      if (!(obj instanceof com.landetia.protobuf.ltg.ld.LdOuterClass.Ld)) {
        return super.equals(obj);
      }
      com.landetia.protobuf.ltg.ld.LdOuterClass.Ld other = (com.landetia.protobuf.ltg.ld.LdOuterClass.Ld) obj;

      // Presence is compared first. An unset time and a time set to its default instance read the
      // same through getTime, but they make the two messages unequal.
      if (hasTime() != other.hasTime()) return false;
      if (hasTime()) {
        if (!getTime()
            .equals(other.getTime())) return false;
      }
      if (hasLocation() != other.hasLocation()) return false;
      if (hasLocation()) {
        if (!getLocation()
            .equals(other.getLocation())) return false;
      }
      if (hasSignal() != other.hasSignal()) return false;
      if (hasSignal()) {
        if (!getSignal()
            .equals(other.getSignal())) return false;
      }
      // Enums compare raw numbers, so two different undefined numbers are unequal even though both
      // read as UNRECOGNIZED.
      if (eventType_ != other.eventType_) return false;
      // List equality is element by element and depends on order. The same Sd entries in a
      // different order make the messages unequal.
      if (!getSensorReportsList()
          .equals(other.getSensorReportsList())) return false;
      if (hasQuality() != other.hasQuality()) return false;
      if (hasQuality()) {
        if (!getQuality()
            .equals(other.getQuality())) return false;
      }
      if (hasWaveform() != other.hasWaveform()) return false;
      if (hasWaveform()) {
        if (!getWaveform()
            .equals(other.getWaveform())) return false;
      }
      if (hasDamageInfo() != other.hasDamageInfo()) return false;
      if (hasDamageInfo()) {
        if (!getDamageInfo()
            .equals(other.getDamageInfo())) return false;
      }
      if (hasCalcInfo() != other.hasCalcInfo()) return false;
      if (hasCalcInfo()) {
        if (!getCalcInfo()
            .equals(other.getCalcInfo())) return false;
      }
      // measurement_type is also compared by raw number.
      if (measurementType_ != other.measurementType_) return false;
      if (hasMultiplicity() != other.hasMultiplicity()) return false;
      if (hasMultiplicity()) {
        if (!getMultiplicity()
            .equals(other.getMultiplicity())) return false;
      }
      if (hasCpCount() != other.hasCpCount()) return false;
      if (hasCpCount()) {
        if (!getCpCount()
            .equals(other.getCpCount())) return false;
      }
      if (hasAltitudeUncertainty() != other.hasAltitudeUncertainty()) return false;
      if (hasAltitudeUncertainty()) {
        if (!getAltitudeUncertainty()
            .equals(other.getAltitudeUncertainty())) return false;
      }
      if (hasSimulated() != other.hasSimulated()) return false;
      if (hasSimulated()) {
        if (!getSimulated()
            .equals(other.getSimulated())) return false;
      }
      if (hasNetworkId() != other.hasNetworkId()) return false;
      if (hasNetworkId()) {
        if (!getNetworkId()
            .equals(other.getNetworkId())) return false;
      }
      if (hasTrackId() != other.hasTrackId()) return false;
      if (hasTrackId()) {
        if (!getTrackId()
            .equals(other.getTrackId())) return false;
      }
      if (hasFlashId() != other.hasFlashId()) return false;
      if (hasFlashId()) {
        if (!getFlashId()
            .equals(other.getFlashId())) return false;
      }
      // Field 74's list is compared in order, like sensor_reports.
      if (!getSensorQualityRecordsList()
          .equals(other.getSensorQualityRecordsList())) return false;
      // Unknown fields count too, so two messages decoded from inputs that differ only in
      // unrecognized fields are not equal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    /**
     * Consistent with equals: the hash is built only from what equals compares, and a field's
     * number is mixed in before its value.
     */
    @java.lang.Override
    public int hashCode() {
      // memoizedHashCode 0 means not yet computed. A hash that happens to come out as 0 is
      // recomputed on every call but stays correct.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // Starts from seed 41 and mixes in the descriptor's hash. For an empty Ld the steps are h =
      // 19*41 + descriptorHash, then 37*h + 4 and 53*h + 0 for event_type, 37*h + 66 and 53*h + 0
      // for measurement_type, and finally 29*h + the unknown fields' hash.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (hasTime()) {
        // Each present submessage adds its field number with multiplier 37 and then its own hash
        // with 53, so the same value under different fields hashes differently.
        hash = (37 * hash) + TIME_FIELD_NUMBER;
        hash = (53 * hash) + getTime().hashCode();
      }
      if (hasLocation()) {
        hash = (37 * hash) + LOCATION_FIELD_NUMBER;
        hash = (53 * hash) + getLocation().hashCode();
      }
      if (hasSignal()) {
        hash = (37 * hash) + SIGNAL_FIELD_NUMBER;
        hash = (53 * hash) + getSignal().hashCode();
      }
      // Enums are mixed in unconditionally, unlike submessages and lists, which only count when
      // present or non-empty. Equal messages still hash equally, because equals also compares the
      // raw enum numbers.
      hash = (37 * hash) + EVENT_TYPE_FIELD_NUMBER;
      hash = (53 * hash) + eventType_;
      // A list contributes only when non-empty, so an empty list and an absent one hash the same,
      // matching equals.
      if (getSensorReportsCount() > 0) {
        hash = (37 * hash) + SENSOR_REPORTS_FIELD_NUMBER;
        hash = (53 * hash) + getSensorReportsList().hashCode();
      }
      if (hasQuality()) {
        hash = (37 * hash) + QUALITY_FIELD_NUMBER;
        hash = (53 * hash) + getQuality().hashCode();
      }
      if (hasWaveform()) {
        hash = (37 * hash) + WAVEFORM_FIELD_NUMBER;
        hash = (53 * hash) + getWaveform().hashCode();
      }
      if (hasDamageInfo()) {
        hash = (37 * hash) + DAMAGE_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getDamageInfo().hashCode();
      }
      if (hasCalcInfo()) {
        hash = (37 * hash) + CALC_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getCalcInfo().hashCode();
      }
      hash = (37 * hash) + MEASUREMENT_TYPE_FIELD_NUMBER;
      hash = (53 * hash) + measurementType_;
      if (hasMultiplicity()) {
        hash = (37 * hash) + MULTIPLICITY_FIELD_NUMBER;
        hash = (53 * hash) + getMultiplicity().hashCode();
      }
      if (hasCpCount()) {
        hash = (37 * hash) + CP_COUNT_FIELD_NUMBER;
        hash = (53 * hash) + getCpCount().hashCode();
      }
      if (hasAltitudeUncertainty()) {
        hash = (37 * hash) + ALTITUDE_UNCERTAINTY_FIELD_NUMBER;
        hash = (53 * hash) + getAltitudeUncertainty().hashCode();
      }
      if (hasSimulated()) {
        hash = (37 * hash) + SIMULATED_FIELD_NUMBER;
        hash = (53 * hash) + getSimulated().hashCode();
      }
      if (hasNetworkId()) {
        hash = (37 * hash) + NETWORK_ID_FIELD_NUMBER;
        hash = (53 * hash) + getNetworkId().hashCode();
      }
      if (hasTrackId()) {
        hash = (37 * hash) + TRACK_ID_FIELD_NUMBER;
        hash = (53 * hash) + getTrackId().hashCode();
      }
      if (hasFlashId()) {
        hash = (37 * hash) + FLASH_ID_FIELD_NUMBER;
        hash = (53 * hash) + getFlashId().hashCode();
      }
      if (getSensorQualityRecordsCount() > 0) {
        hash = (37 * hash) + SENSOR_QUALITY_RECORDS_FIELD_NUMBER;
        hash = (53 * hash) + getSensorQualityRecordsList().hashCode();
      }
      // Unknown fields are mixed in last with multiplier 29, matching their place in equals.
      hash = (29 * hash) + unknownFields.hashCode();
      // The value is cached because an Ld never changes after it is created.
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * The static parse entry points all delegate to PARSER. The forms that take bytes, a
     * ByteBuffer or a ByteString report failures only as InvalidProtocolBufferException.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    /**
     * Same as above, with a caller-supplied registry passed through to every nested parse.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * The InputStream forms go through parseWithIOException, so a plain IOException from the
     * stream reaches the caller as IOException rather than wrapped.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * The delimited form reads a varint length first and parses only that many bytes, so several
     * messages can be read one after another from one stream.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads from the CodedInputStream's current position up to its current limit.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    /**
     * Reflection hook for an empty builder of this type; it returns the same thing as
     * newBuilder().
     */
    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Calls DEFAULT_INSTANCE.toBuilder(), which for the default instance yields an empty Builder
     * without any merge.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Returns a builder pre-filled by merging prototype into an empty one. Submessages are merged,
     * and lists are adopted by reference until this builder first changes them.
     */
    public static Builder newBuilder(com.landetia.protobuf.ltg.ld.LdOuterClass.Ld prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * The reference check against DEFAULT_INSTANCE skips a merge that would copy nothing. Any
     * other Ld is merged field by field into a new builder.
     */
    @java.lang.Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Creates a nested builder whose changes are reported to parent, the builder of an enclosing
     * message.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code ld.Ld}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder {
      /**
       * Builder collects field values before an Ld exists. A singular submessage field is held
       * either as a plain message or, once its field builder is requested, inside a
       * SingleFieldBuilderV3. A repeated field switches likewise between a list and a
       * RepeatedFieldBuilderV3. Only one member of each pair holds the value at a time, and the
       * other is null.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_Ld_descriptor;
      }

      @java.lang.Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_Ld_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.class, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder.class);
      }

      // Construct using com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.newBuilder()
      private Builder() {
        // Plain builder with no parent. The eager step below takes effect only when the library
        // flag is set.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        // The parent is notified whenever this builder's content changes, so an enclosing builder
        // sees edits made through it.
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * When the library's alwaysUseFieldBuilders flag is set, the two repeated-field builders are
       * created at once instead of on first use. Singular fields are not forced here.
       */
      private void maybeForceBuilderInitialization() {
        if (com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.alwaysUseFieldBuilders) {
          getSensorReportsFieldBuilder();
          getSensorQualityRecordsFieldBuilder();
        }
      }
      /**
       * Returns every field to the state of a new builder and returns this for chaining.
       */
      @java.lang.Override
      public Builder clear() {
        super.clear();
        // For singular fields, any nested builder is dropped rather than emptied, so a builder
        // handed out earlier by getTimeBuilder no longer supplies this builder's value.
        if (timeBuilder_ == null) {
          time_ = null;
        } else {
          time_ = null;
          timeBuilder_ = null;
        }
        if (locationBuilder_ == null) {
          location_ = null;
        } else {
          location_ = null;
          locationBuilder_ = null;
        }
        if (signalBuilder_ == null) {
          signal_ = null;
        } else {
          signal_ = null;
          signalBuilder_ = null;
        }
        // The enum goes back to 0, the value a new builder starts with.
        eventType_ = 0;

        // Without a field builder, the list goes back to the shared empty list and bit 0x1 is
        // cleared, so the next add makes a fresh copy. With a field builder, that builder is
        // emptied in place and kept.
        if (sensorReportsBuilder_ == null) {
          sensorReports_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          sensorReportsBuilder_.clear();
        }
        if (qualityBuilder_ == null) {
          quality_ = null;
        } else {
          quality_ = null;
          qualityBuilder_ = null;
        }
        if (waveformBuilder_ == null) {
          waveform_ = null;
        } else {
          waveform_ = null;
          waveformBuilder_ = null;
        }
        if (damageInfoBuilder_ == null) {
          damageInfo_ = null;
        } else {
          damageInfo_ = null;
          damageInfoBuilder_ = null;
        }
        if (calcInfoBuilder_ == null) {
          calcInfo_ = null;
        } else {
          calcInfo_ = null;
          calcInfoBuilder_ = null;
        }
        // measurement_type is reset to 0 as well.
        measurementType_ = 0;

        if (multiplicityBuilder_ == null) {
          multiplicity_ = null;
        } else {
          multiplicity_ = null;
          multiplicityBuilder_ = null;
        }
        if (cpCountBuilder_ == null) {
          cpCount_ = null;
        } else {
          cpCount_ = null;
          cpCountBuilder_ = null;
        }
        if (altitudeUncertaintyBuilder_ == null) {
          altitudeUncertainty_ = null;
        } else {
          altitudeUncertainty_ = null;
          altitudeUncertaintyBuilder_ = null;
        }
        if (simulatedBuilder_ == null) {
          simulated_ = null;
        } else {
          simulated_ = null;
          simulatedBuilder_ = null;
        }
        if (networkIdBuilder_ == null) {
          networkId_ = null;
        } else {
          networkId_ = null;
          networkIdBuilder_ = null;
        }
        if (trackIdBuilder_ == null) {
          trackId_ = null;
        } else {
          trackId_ = null;
          trackIdBuilder_ = null;
        }
        if (flashIdBuilder_ == null) {
          flashId_ = null;
        } else {
          flashId_ = null;
          flashIdBuilder_ = null;
        }
        // Field 74's list is reset the same way, using bit 0x2.
        if (sensorQualityRecordsBuilder_ == null) {
          sensorQualityRecords_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          sensorQualityRecordsBuilder_.clear();
        }
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        // Same descriptor as Ld.getDescriptor, exposed per instance for reflection.
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_Ld_descriptor;
      }

      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getDefaultInstanceForType() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.getDefaultInstance();
      }

      /**
       * Ld has no required fields and its isInitialized only returns true, so this check never
       * throws here and the result equals buildPartial's.
       */
      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld build() {
        com.landetia.protobuf.ltg.ld.LdOuterClass.Ld result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Copies every field into a new Ld. Nested builders are built at this point, and plain
       * values and lists are passed on by reference; messages are immutable, so sharing them is
       * allowed.
       */
      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld buildPartial() {
        // The fields of result still hold Java defaults at this point and are assigned one by one
        // below.
        com.landetia.protobuf.ltg.ld.LdOuterClass.Ld result = new com.landetia.protobuf.ltg.ld.LdOuterClass.Ld(this);
        int from_bitField0_ = bitField0_;
        // Uses the nested builder's built message when a nested builder exists, and the plain
        // field otherwise; a null plain field leaves the result unset.
        if (timeBuilder_ == null) {
          result.time_ = time_;
        } else {
          result.time_ = timeBuilder_.build();
        }
        if (locationBuilder_ == null) {
          result.location_ = location_;
        } else {
          result.location_ = locationBuilder_.build();
        }
        if (signalBuilder_ == null) {
          result.signal_ = signal_;
        } else {
          result.signal_ = signalBuilder_.build();
        }
        // The raw enum number is copied, so an undefined number set through setEventTypeValue
        // carries over.
        result.eventType_ = eventType_;
        // Hands the list over without copying it. If this builder owns a mutable ArrayList (bit
        // 0x1), the list is wrapped unmodifiable and the bit is cleared, so the next change here
        // copies first instead of altering the list the new message holds. For example: add A and
        // build, and the message holds [A]; add B, and the builder copies to [A, B] while the
        // message keeps [A].
        if (sensorReportsBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            sensorReports_ = java.util.Collections.unmodifiableList(sensorReports_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.sensorReports_ = sensorReports_;
        } else {
          result.sensorReports_ = sensorReportsBuilder_.build();
        }
        if (qualityBuilder_ == null) {
          result.quality_ = quality_;
        } else {
          result.quality_ = qualityBuilder_.build();
        }
        if (waveformBuilder_ == null) {
          result.waveform_ = waveform_;
        } else {
          result.waveform_ = waveformBuilder_.build();
        }
        if (damageInfoBuilder_ == null) {
          result.damageInfo_ = damageInfo_;
        } else {
          result.damageInfo_ = damageInfoBuilder_.build();
        }
        if (calcInfoBuilder_ == null) {
          result.calcInfo_ = calcInfo_;
        } else {
          result.calcInfo_ = calcInfoBuilder_.build();
        }
        // measurement_type is copied by raw number, like event_type.
        result.measurementType_ = measurementType_;
        if (multiplicityBuilder_ == null) {
          result.multiplicity_ = multiplicity_;
        } else {
          result.multiplicity_ = multiplicityBuilder_.build();
        }
        if (cpCountBuilder_ == null) {
          result.cpCount_ = cpCount_;
        } else {
          result.cpCount_ = cpCountBuilder_.build();
        }
        if (altitudeUncertaintyBuilder_ == null) {
          result.altitudeUncertainty_ = altitudeUncertainty_;
        } else {
          result.altitudeUncertainty_ = altitudeUncertaintyBuilder_.build();
        }
        if (simulatedBuilder_ == null) {
          result.simulated_ = simulated_;
        } else {
          result.simulated_ = simulatedBuilder_.build();
        }
        if (networkIdBuilder_ == null) {
          result.networkId_ = networkId_;
        } else {
          result.networkId_ = networkIdBuilder_.build();
        }
        if (trackIdBuilder_ == null) {
          result.trackId_ = trackId_;
        } else {
          result.trackId_ = trackIdBuilder_.build();
        }
        if (flashIdBuilder_ == null) {
          result.flashId_ = flashId_;
        } else {
          result.flashId_ = flashIdBuilder_.build();
        }
        // Same hand-over for field 74, using bit 0x2.
        if (sensorQualityRecordsBuilder_ == null) {
          if (((bitField0_ & 0x00000002) != 0)) {
            sensorQualityRecords_ = java.util.Collections.unmodifiableList(sensorQualityRecords_);
            bitField0_ = (bitField0_ & ~0x00000002);
          }
          result.sensorQualityRecords_ = sensorQualityRecords_;
        } else {
          result.sensorQualityRecords_ = sensorQualityRecordsBuilder_.build();
        }
        // Library hook called after each build, before the new message is returned.
        onBuilt();
        return result;
      }

      /**
       * clone and the reflective setters below delegate to the base builder. Each override only
       * narrows the return type to this Builder, so calls can be chained.
       */
      @java.lang.Override
      public Builder clone() {
        return super.clone();
      }
      @java.lang.Override
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.setField(field, value);
      }
      @java.lang.Override
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @java.lang.Override
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @java.lang.Override
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, java.lang.Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @java.lang.Override
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * Another Ld takes the typed merge below; any other message goes to the base class's
       * reflection-based merge.
       */
      @java.lang.Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.landetia.protobuf.ltg.ld.LdOuterClass.Ld) {
          return mergeFrom((com.landetia.protobuf.ltg.ld.LdOuterClass.Ld)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Merges other into this builder: submessages are merged field by field, non-zero enums
       * overwrite, lists append and unknown fields merge. Fields unset in other leave this
       * builder's values alone.
       */
      public Builder mergeFrom(com.landetia.protobuf.ltg.ld.LdOuterClass.Ld other) {
        // Merging the default instance changes nothing, so it returns early. This is a reference
        // check; any other Ld, even one with no fields set, runs the full merge.
        if (other == com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.getDefaultInstance()) return this;
        // A singular submessage present in other is merged into ours through mergeTime and its
        // siblings, not replaced, so subfields set only on our side survive.
        if (other.hasTime()) {
          mergeTime(other.getTime());
        }
        if (other.hasLocation()) {
          mergeLocation(other.getLocation());
        }
        if (other.hasSignal()) {
          mergeSignal(other.getSignal());
        }
        // The enum is copied only when other's number is non-zero, so a merge can change the value
        // but never reset it to 0.
        if (other.eventType_ != 0) {
          setEventTypeValue(other.getEventTypeValue());
        }
        // Appends other's elements after ours. When ours is empty, other's immutable list is
        // adopted by reference and bit 0x1 is cleared, so a later add copies it first. For
        // example, ours [A] merged with other [B, C] gives [A, B, C].
        if (sensorReportsBuilder_ == null) {
          if (!other.sensorReports_.isEmpty()) {
            if (sensorReports_.isEmpty()) {
              sensorReports_ = other.sensorReports_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureSensorReportsIsMutable();
              sensorReports_.addAll(other.sensorReports_);
            }
            onChanged();
          }
        } else {
          // With a field builder in place: if it is empty, it is disposed and replaced by other's
          // list, and a new field builder is created only when the library flag requires one;
          // otherwise other's elements are appended to it.
          if (!other.sensorReports_.isEmpty()) {
            if (sensorReportsBuilder_.isEmpty()) {
              sensorReportsBuilder_.dispose();
              sensorReportsBuilder_ = null;
              sensorReports_ = other.sensorReports_;
              bitField0_ = (bitField0_ & ~0x00000001);
              sensorReportsBuilder_ = 
                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                   getSensorReportsFieldBuilder() : null;
            } else {
              sensorReportsBuilder_.addAllMessages(other.sensorReports_);
            }
          }
        }
        if (other.hasQuality()) {
          mergeQuality(other.getQuality());
        }
        if (other.hasWaveform()) {
          mergeWaveform(other.getWaveform());
        }
        if (other.hasDamageInfo()) {
          mergeDamageInfo(other.getDamageInfo());
        }
        if (other.hasCalcInfo()) {
          mergeCalcInfo(other.getCalcInfo());
        }
        // Same non-zero rule for measurement_type.
        if (other.measurementType_ != 0) {
          setMeasurementTypeValue(other.getMeasurementTypeValue());
        }
        if (other.hasMultiplicity()) {
          mergeMultiplicity(other.getMultiplicity());
        }
        if (other.hasCpCount()) {
          mergeCpCount(other.getCpCount());
        }
        if (other.hasAltitudeUncertainty()) {
          mergeAltitudeUncertainty(other.getAltitudeUncertainty());
        }
        if (other.hasSimulated()) {
          mergeSimulated(other.getSimulated());
        }
        if (other.hasNetworkId()) {
          mergeNetworkId(other.getNetworkId());
        }
        if (other.hasTrackId()) {
          mergeTrackId(other.getTrackId());
        }
        if (other.hasFlashId()) {
          mergeFlashId(other.getFlashId());
        }
        // Field 74 merges exactly like sensor_reports, using bit 0x2.
        if (sensorQualityRecordsBuilder_ == null) {
          if (!other.sensorQualityRecords_.isEmpty()) {
            if (sensorQualityRecords_.isEmpty()) {
              sensorQualityRecords_ = other.sensorQualityRecords_;
              bitField0_ = (bitField0_ & ~0x00000002);
            } else {
              ensureSensorQualityRecordsIsMutable();
              sensorQualityRecords_.addAll(other.sensorQualityRecords_);
            }
            onChanged();
          }
        } else {
          if (!other.sensorQualityRecords_.isEmpty()) {
            if (sensorQualityRecordsBuilder_.isEmpty()) {
              sensorQualityRecordsBuilder_.dispose();
              sensorQualityRecordsBuilder_ = null;
              sensorQualityRecords_ = other.sensorQualityRecords_;
              bitField0_ = (bitField0_ & ~0x00000002);
              sensorQualityRecordsBuilder_ = 
                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                   getSensorQualityRecordsFieldBuilder() : null;
            } else {
              sensorQualityRecordsBuilder_.addAllMessages(other.sensorQualityRecords_);
            }
          }
        }
        // Unknown fields are merged too, and then one change notification covers the whole merge.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * There are no required fields, so a builder is complete in any state.
       */
      @java.lang.Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Reads one Ld from the stream and merges it in. Because it parses a separate message first,
       * repeated singular submessages in the input get the same merge-on-repeat treatment as in
       * the parsing constructor.
       */
      @java.lang.Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.landetia.protobuf.ltg.ld.LdOuterClass.Ld parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On a parse error, the fields read before the error are still merged in by the finally
          // block, and then the error is rethrown. unwrapIOException turns it back into the
          // underlying IOException when an I/O failure caused it.
          parsedMessage = (com.landetia.protobuf.ltg.ld.LdOuterClass.Ld) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Ownership flags for the two lists: bit 0x1 means sensorReports_ is a mutable ArrayList
       * owned by this builder, and bit 0x2 means the same for sensorQualityRecords_. When a bit is
       * clear, the list may be shared and must be copied before any change.
       */
      private int bitField0_;

      /**
       * Holds the value while no nested builder exists. Once getTimeFieldBuilder creates
       * timeBuilder_, this field is set to null and the nested builder becomes the only holder.
       */
      private com.landetia.protobuf.ltg.units.Time.TimeNanos time_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.Time.TimeNanos, com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder, com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder> timeBuilder_;
      /**
       * <code>.units.TimeNanos time = 1;</code>
       * @return Whether the time field is set.
       */
      public boolean hasTime() {
        // True once a nested builder exists, even if nothing was set through it. Calling
        // getTimeBuilder() alone makes hasTime() return true, and the next build then writes an
        // empty time submessage.
        return timeBuilder_ != null || time_ != null;
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       * @return The time.
       */
      public com.landetia.protobuf.ltg.units.Time.TimeNanos getTime() {
        if (timeBuilder_ == null) {
          return time_ == null ? com.landetia.protobuf.ltg.units.Time.TimeNanos.getDefaultInstance() : time_;
        } else {
          // With a nested builder, the current message is taken from it, reflecting any edits made
          // through the builder handed out.
          return timeBuilder_.getMessage();
        }
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public Builder setTime(com.landetia.protobuf.ltg.units.Time.TimeNanos value) {
        // The null check applies only when no nested builder exists; otherwise the value goes
        // straight to setMessage.
        if (timeBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          time_ = value;
          onChanged();
        } else {
          timeBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public Builder setTime(
          com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder builderForValue) {
        // The given builder is built at once, so later edits to it do not reach this builder. A
        // null argument fails with NullPointerException at build().
        if (timeBuilder_ == null) {
          time_ = builderForValue.build();
          onChanged();
        } else {
          timeBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public Builder mergeTime(com.landetia.protobuf.ltg.units.Time.TimeNanos value) {
        // Merges rather than replaces. With an existing value, a new TimeNanos is built from it
        // with value's set fields layered on top; with none, value is adopted as is. With a nested
        // builder, the merge happens inside that builder.
        if (timeBuilder_ == null) {
          if (time_ != null) {
            time_ =
              com.landetia.protobuf.ltg.units.Time.TimeNanos.newBuilder(time_).mergeFrom(value).buildPartial();
          } else {
            time_ = value;
          }
          onChanged();
        } else {
          timeBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public Builder clearTime() {
        // Dropping the nested builder detaches any TimeNanos.Builder handed out earlier, so its
        // later edits no longer set this field.
        if (timeBuilder_ == null) {
          time_ = null;
          onChanged();
        } else {
          time_ = null;
          timeBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder getTimeBuilder() {
        
        // Marks this builder changed, then returns a live nested builder. Edits to it show up in
        // getTime and in the next build, and hasTime turns true even if nothing is edited.
        onChanged();
        return getTimeFieldBuilder().getBuilder();
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      public com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder getTimeOrBuilder() {
        // Reads without building: from the nested builder if one exists, otherwise the stored
        // value or the default instance.
        if (timeBuilder_ != null) {
          return timeBuilder_.getMessageOrBuilder();
        } else {
          return time_ == null ?
              com.landetia.protobuf.ltg.units.Time.TimeNanos.getDefaultInstance() : time_;
        }
      }
      /**
       * <code>.units.TimeNanos time = 1;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.Time.TimeNanos, com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder, com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder> 
          getTimeFieldBuilder() {
        // Creates the nested builder on first use, seeded with getTime(), so an unset field starts
        // from the default instance. It is linked through getParentForChildren so child edits
        // notify this builder, and time_ is then nulled because the nested builder now owns the
        // value.
        if (timeBuilder_ == null) {
          timeBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.units.Time.TimeNanos, com.landetia.protobuf.ltg.units.Time.TimeNanos.Builder, com.landetia.protobuf.ltg.units.Time.TimeNanosOrBuilder>(
                  getTime(),
                  getParentForChildren(),
                  isClean());
          time_ = null;
        }
        return timeBuilder_;
      }

      /**
       * Plain value for location while no nested builder exists; null when unset or when
       * locationBuilder_ has taken over.
       */
      private com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate location_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder> locationBuilder_;
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       * @return Whether the location field is set.
       */
      public boolean hasLocation() {
        // Also true after getLocationBuilder has been called, even with no edits made.
        return locationBuilder_ != null || location_ != null;
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       * @return The location.
       */
      public com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate getLocation() {
        if (locationBuilder_ == null) {
          return location_ == null ? com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.getDefaultInstance() : location_;
        } else {
          return locationBuilder_.getMessage();
        }
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public Builder setLocation(com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate value) {
        // The null check applies only in plain mode; in nested mode the value goes to setMessage.
        if (locationBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          location_ = value;
          onChanged();
        } else {
          locationBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public Builder setLocation(
          com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder builderForValue) {
        // The given builder is built now, so later edits to it are not seen here.
        if (locationBuilder_ == null) {
          location_ = builderForValue.build();
          onChanged();
        } else {
          locationBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public Builder mergeLocation(com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate value) {
        // With an existing location, fields set in value are layered over it in a new
        // GeoCoordinate; otherwise value becomes the location as given.
        if (locationBuilder_ == null) {
          if (location_ != null) {
            location_ =
              com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.newBuilder(location_).mergeFrom(value).buildPartial();
          } else {
            location_ = value;
          }
          onChanged();
        } else {
          locationBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public Builder clearLocation() {
        // Clears the value and detaches any nested builder handed out earlier.
        if (locationBuilder_ == null) {
          location_ = null;
          onChanged();
        } else {
          location_ = null;
          locationBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder getLocationBuilder() {
        
        // Marks this builder changed before handing out the live nested builder, so an enclosing
        // builder is notified even if the caller only reads.
        onChanged();
        return getLocationFieldBuilder().getBuilder();
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      public com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder getLocationOrBuilder() {
        if (locationBuilder_ != null) {
          return locationBuilder_.getMessageOrBuilder();
        } else {
          return location_ == null ?
              com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.getDefaultInstance() : location_;
        }
      }
      /**
       * <code>.units.GeoCoordinate location = 2;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder> 
          getLocationFieldBuilder() {
        // Seeds the nested builder from the current or default value, then nulls location_ so the
        // nested builder is the only holder.
        if (locationBuilder_ == null) {
          locationBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinate.Builder, com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.GeoCoordinateOrBuilder>(
                  getLocation(),
                  getParentForChildren(),
                  isClean());
          location_ = null;
        }
        return locationBuilder_;
      }

      /**
       * Plain FloatValue for signal while no nested builder exists.
       */
      private com.google.protobuf.FloatValue signal_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder> signalBuilder_;
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       * @return Whether the signal field is set.
       */
      public boolean hasSignal() {
        // True if the plain value is set or a nested builder exists.
        return signalBuilder_ != null || signal_ != null;
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       * @return The signal.
       */
      public com.google.protobuf.FloatValue getSignal() {
        if (signalBuilder_ == null) {
          return signal_ == null ? com.google.protobuf.FloatValue.getDefaultInstance() : signal_;
        } else {
          return signalBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public Builder setSignal(com.google.protobuf.FloatValue value) {
        // Replaces any current signal, wrapper included; a present wrapper holding 0.0 still marks
        // the field present.
        if (signalBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          signal_ = value;
          onChanged();
        } else {
          signalBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public Builder setSignal(
          com.google.protobuf.FloatValue.Builder builderForValue) {
        if (signalBuilder_ == null) {
          signal_ = builderForValue.build();
          onChanged();
        } else {
          signalBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public Builder mergeSignal(com.google.protobuf.FloatValue value) {
        // Merging wrappers follows the wrappers' own rule that a value of 0 does not overwrite.
        // For example, an existing signal of 2.5 merged with a wrapper holding 0.0 stays 2.5,
        // while merging into an unset signal adopts the 0.0 wrapper and makes the field present.
        if (signalBuilder_ == null) {
          if (signal_ != null) {
            signal_ =
              com.google.protobuf.FloatValue.newBuilder(signal_).mergeFrom(value).buildPartial();
          } else {
            signal_ = value;
          }
          onChanged();
        } else {
          signalBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public Builder clearSignal() {
        // Afterwards hasSignal is false and getSignal returns the default wrapper.
        if (signalBuilder_ == null) {
          signal_ = null;
          onChanged();
        } else {
          signal_ = null;
          signalBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public com.google.protobuf.FloatValue.Builder getSignalBuilder() {
        
        // Notifies first, then returns a live FloatValue.Builder whose edits flow into this field.
        onChanged();
        return getSignalFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      public com.google.protobuf.FloatValueOrBuilder getSignalOrBuilder() {
        if (signalBuilder_ != null) {
          return signalBuilder_.getMessageOrBuilder();
        } else {
          return signal_ == null ?
              com.google.protobuf.FloatValue.getDefaultInstance() : signal_;
        }
      }
      /**
       * <code>.google.protobuf.FloatValue signal = 3;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder> 
          getSignalFieldBuilder() {
        // Lazily creates the nested builder from getSignal() and then nulls the plain field, so
        // the two never hold the value at once.
        if (signalBuilder_ == null) {
          signalBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder>(
                  getSignal(),
                  getParentForChildren(),
                  isClean());
          signal_ = null;
        }
        return signalBuilder_;
      }

      /**
       * Raw enum number, starting at 0.
       */
      private int eventType_ = 0;
      /**
       * <code>.types.LightningClassification event_type = 4;</code>
       * @return The enum numeric value on the wire for eventType.
       */
      public int getEventTypeValue() {
        return eventType_;
      }
      /**
       * <code>.types.LightningClassification event_type = 4;</code>
       * @param value The enum numeric value on the wire for eventType to set.
       * @return This builder for chaining.
       */
      public Builder setEventTypeValue(int value) {
        
        // Accepts any int without a range check. A number the enum lacks is stored as is, written
        // as is, and read back through getEventType as UNRECOGNIZED.
        eventType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.types.LightningClassification event_type = 4;</code>
       * @return The eventType.
       */
      public com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification getEventType() {
        // Unknown numbers map to UNRECOGNIZED here, just as on the finished message.
        @SuppressWarnings("deprecation")
        com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification result = com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.valueOf(eventType_);
        return result == null ? com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification.UNRECOGNIZED : result;
      }
      /**
       * <code>.types.LightningClassification event_type = 4;</code>
       * @param value The eventType to set.
       * @return This builder for chaining.
       */
      public Builder setEventType(com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.LightningClassification value) {
        // Rejects null; otherwise stores the constant's number.
        if (value == null) {
          throw new NullPointerException();
        }
        
        eventType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.types.LightningClassification event_type = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearEventType() {
        
        // Back to 0, the value a new builder starts with; writeTo then omits the field if 0 is
        // UNSPECIFIED's number.
        eventType_ = 0;
        onChanged();
        return this;
      }

      /**
       * Starts as the shared empty list with bit 0x1 clear, so no list is allocated until the
       * first change.
       */
      private java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> sensorReports_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write step before any in-place change. If bit 0x1 is clear, the current list (the
       * shared empty list or one adopted from a message) is copied into a new ArrayList owned by
       * this builder, and the bit is set.
       */
      private void ensureSensorReportsIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          sensorReports_ = new java.util.ArrayList<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd>(sensorReports_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Once created, this field builder holds the elements and sensorReports_ is null; all reads
       * and writes then go through it.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.sd.SdOuterClass.Sd, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder, com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder> sensorReportsBuilder_;

      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> getSensorReportsList() {
        if (sensorReportsBuilder_ == null) {
          // Returns a read-only view, not a copy. While the builder keeps the same ArrayList,
          // later adds through this builder show through a view already returned.
          return java.util.Collections.unmodifiableList(sensorReports_);
        } else {
          return sensorReportsBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public int getSensorReportsCount() {
        if (sensorReportsBuilder_ == null) {
          // Size of the plain list, or the field builder's count once it exists.
          return sensorReports_.size();
        } else {
          return sensorReportsBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public com.landetia.protobuf.ltg.sd.SdOuterClass.Sd getSensorReports(int index) {
        if (sensorReportsBuilder_ == null) {
          // Index outside 0 to count-1 throws IndexOutOfBoundsException.
          return sensorReports_.get(index);
        } else {
          return sensorReportsBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder setSensorReports(
          int index, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd value) {
        // Replaces an existing element, so index must be within 0 to count-1. The list is made
        // private first so a shared list is never altered.
        if (sensorReportsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorReportsIsMutable();
          sensorReports_.set(index, value);
          onChanged();
        } else {
          sensorReportsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder setSensorReports(
          int index, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder builderForValue) {
        // The given Sd.Builder is built immediately, so later edits to it do not change the stored
        // element.
        if (sensorReportsBuilder_ == null) {
          ensureSensorReportsIsMutable();
          sensorReports_.set(index, builderForValue.build());
          onChanged();
        } else {
          sensorReportsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder addSensorReports(com.landetia.protobuf.ltg.sd.SdOuterClass.Sd value) {
        // Appends one element at the end after making the list private. A null value is rejected
        // before the list is touched.
        if (sensorReportsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorReportsIsMutable();
          sensorReports_.add(value);
          onChanged();
        } else {
          sensorReportsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder addSensorReports(
          int index, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd value) {
        // Inserts at index and shifts later elements up, so index may range from 0 to count.
        if (sensorReportsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorReportsIsMutable();
          sensorReports_.add(index, value);
          onChanged();
        } else {
          sensorReportsBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder addSensorReports(
          com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder builderForValue) {
        if (sensorReportsBuilder_ == null) {
          ensureSensorReportsIsMutable();
          sensorReports_.add(builderForValue.build());
          onChanged();
        } else {
          sensorReportsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder addSensorReports(
          int index, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder builderForValue) {
        if (sensorReportsBuilder_ == null) {
          ensureSensorReportsIsMutable();
          sensorReports_.add(index, builderForValue.build());
          onChanged();
        } else {
          sensorReportsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder addAllSensorReports(
          java.lang.Iterable<? extends com.landetia.protobuf.ltg.sd.SdOuterClass.Sd> values) {
        // Appends the values in iteration order through the library's addAll helper; with a field
        // builder they go through addAllMessages instead.
        if (sensorReportsBuilder_ == null) {
          ensureSensorReportsIsMutable();
          com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, sensorReports_);
          onChanged();
        } else {
          sensorReportsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder clearSensorReports() {
        // Without a field builder, the list reverts to the shared empty list and loses its
        // ownership bit. With one, that builder is emptied but kept.
        if (sensorReportsBuilder_ == null) {
          sensorReports_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          sensorReportsBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public Builder removeSensorReports(int index) {
        // Removal shifts later elements down by one, so indices past index change.
        if (sensorReportsBuilder_ == null) {
          ensureSensorReportsIsMutable();
          sensorReports_.remove(index);
          onChanged();
        } else {
          sensorReportsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder getSensorReportsBuilder(
          int index) {
        // Switches the field to field-builder mode if it is not already in it, then returns a live
        // builder for the element at index. clear empties a field builder but does not remove it.
        return getSensorReportsFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder getSensorReportsOrBuilder(
          int index) {
        if (sensorReportsBuilder_ == null) {
          return sensorReports_.get(index);  } else {
          return sensorReportsBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public java.util.List<? extends com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder> 
           getSensorReportsOrBuilderList() {
        // With a field builder, elements that are being edited are returned as their builders
        // rather than as built messages.
        if (sensorReportsBuilder_ != null) {
          return sensorReportsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(sensorReports_);
        }
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder addSensorReportsBuilder() {
        // Appends a default Sd and returns a live builder for it. The element's final content is
        // taken when this builder builds.
        return getSensorReportsFieldBuilder().addBuilder(
            com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.getDefaultInstance());
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder addSensorReportsBuilder(
          int index) {
        // Same as above, but inserts at index, shifting later elements up.
        return getSensorReportsFieldBuilder().addBuilder(
            index, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.getDefaultInstance());
      }
      /**
       * <code>repeated .sd.Sd sensor_reports = 5;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder> 
           getSensorReportsBuilderList() {
        // Returns live builders for every element, switching to field-builder mode first.
        return getSensorReportsFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.sd.SdOuterClass.Sd, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder, com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder> 
          getSensorReportsFieldBuilder() {
        // Creates the field builder on first use. It passes the current list together with whether
        // this builder owns it (bit 0x1), so the field builder knows whether it may change the
        // list in place or must copy it first. sensorReports_ is then nulled because the field
        // builder now holds the elements.
        if (sensorReportsBuilder_ == null) {
          sensorReportsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
              com.landetia.protobuf.ltg.sd.SdOuterClass.Sd, com.landetia.protobuf.ltg.sd.SdOuterClass.Sd.Builder, com.landetia.protobuf.ltg.sd.SdOuterClass.SdOrBuilder>(
                  sensorReports_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          sensorReports_ = null;
        }
        return sensorReportsBuilder_;
      }

      /**
       * Plain quality value while qualityBuilder_ is null.
       */
      private com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality quality_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder> qualityBuilder_;
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       * @return Whether the quality field is set.
       */
      public boolean hasQuality() {
        // True when either the plain value or a nested builder is present.
        return qualityBuilder_ != null || quality_ != null;
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       * @return The quality.
       */
      public com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality getQuality() {
        if (qualityBuilder_ == null) {
          return quality_ == null ? com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.getDefaultInstance() : quality_;
        } else {
          return qualityBuilder_.getMessage();
        }
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public Builder setQuality(com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality value) {
        // Replaces any existing quality entirely; use mergeQuality to keep subfields not set in
        // value.
        if (qualityBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          quality_ = value;
          onChanged();
        } else {
          qualityBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public Builder setQuality(
          com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder builderForValue) {
        if (qualityBuilder_ == null) {
          quality_ = builderForValue.build();
          onChanged();
        } else {
          qualityBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public Builder mergeQuality(com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality value) {
        // With an existing quality, value's set fields are layered over it; with none, value is
        // taken as given.
        if (qualityBuilder_ == null) {
          if (quality_ != null) {
            quality_ =
              com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.newBuilder(quality_).mergeFrom(value).buildPartial();
          } else {
            quality_ = value;
          }
          onChanged();
        } else {
          qualityBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public Builder clearQuality() {
        // Resets quality to unset and detaches any LdLocationQuality.Builder given out before.
        if (qualityBuilder_ == null) {
          quality_ = null;
          onChanged();
        } else {
          quality_ = null;
          qualityBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder getQualityBuilder() {
        
        // The returned builder is live; hasQuality is true from this call on until clearQuality.
        onChanged();
        return getQualityFieldBuilder().getBuilder();
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder getQualityOrBuilder() {
        if (qualityBuilder_ != null) {
          return qualityBuilder_.getMessageOrBuilder();
        } else {
          return quality_ == null ?
              com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.getDefaultInstance() : quality_;
        }
      }
      /**
       * <code>.ld.LdLocationQuality quality = 6;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder> 
          getQualityFieldBuilder() {
        // Seeds from getQuality(), which is the default instance when unset, then gives up the
        // plain field.
        if (qualityBuilder_ == null) {
          qualityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQuality.Builder, com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.LdLocationQualityOrBuilder>(
                  getQuality(),
                  getParentForChildren(),
                  isClean());
          quality_ = null;
        }
        return qualityBuilder_;
      }

      /**
       * Plain waveform value while no nested builder exists.
       */
      private com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform waveform_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder> waveformBuilder_;
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       * @return Whether the waveform field is set.
       */
      public boolean hasWaveform() {
        // True when either the plain value or a nested builder is present.
        return waveformBuilder_ != null || waveform_ != null;
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       * @return The waveform.
       */
      public com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform getWaveform() {
        if (waveformBuilder_ == null) {
          return waveform_ == null ? com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.getDefaultInstance() : waveform_;
        } else {
          return waveformBuilder_.getMessage();
        }
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public Builder setWaveform(com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform value) {
        // Null is rejected only in plain mode.
        if (waveformBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          waveform_ = value;
          onChanged();
        } else {
          waveformBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public Builder setWaveform(
          com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder builderForValue) {
        if (waveformBuilder_ == null) {
          waveform_ = builderForValue.build();
          onChanged();
        } else {
          waveformBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public Builder mergeWaveform(com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform value) {
        // Layers value's set fields over an existing waveform, or adopts value when none is set.
        if (waveformBuilder_ == null) {
          if (waveform_ != null) {
            waveform_ =
              com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.newBuilder(waveform_).mergeFrom(value).buildPartial();
          } else {
            waveform_ = value;
          }
          onChanged();
        } else {
          waveformBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public Builder clearWaveform() {
        // Afterwards getWaveform returns the default LdWaveform and hasWaveform is false.
        if (waveformBuilder_ == null) {
          waveform_ = null;
          onChanged();
        } else {
          waveform_ = null;
          waveformBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder getWaveformBuilder() {
        
        // Returns a live builder; its edits reach the next built Ld.
        onChanged();
        return getWaveformFieldBuilder().getBuilder();
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder getWaveformOrBuilder() {
        if (waveformBuilder_ != null) {
          return waveformBuilder_.getMessageOrBuilder();
        } else {
          return waveform_ == null ?
              com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.getDefaultInstance() : waveform_;
        }
      }
      /**
       * <code>.ld.LdWaveform waveform = 7;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder> 
          getWaveformFieldBuilder() {
        // Creates the nested builder lazily, then nulls the plain field.
        if (waveformBuilder_ == null) {
          waveformBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveform.Builder, com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.LdWaveformOrBuilder>(
                  getWaveform(),
                  getParentForChildren(),
                  isClean());
          waveform_ = null;
        }
        return waveformBuilder_;
      }

      /**
       * Plain damage_info value while damageInfoBuilder_ is null.
       */
      private com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo damageInfo_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder> damageInfoBuilder_;
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       * @return Whether the damageInfo field is set.
       */
      public boolean hasDamageInfo() {
        // Presence includes an existing nested builder, edited or not.
        return damageInfoBuilder_ != null || damageInfo_ != null;
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       * @return The damageInfo.
       */
      public com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo getDamageInfo() {
        if (damageInfoBuilder_ == null) {
          return damageInfo_ == null ? com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.getDefaultInstance() : damageInfo_;
        } else {
          return damageInfoBuilder_.getMessage();
        }
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public Builder setDamageInfo(com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo value) {
        // Replaces any existing damage_info.
        if (damageInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          damageInfo_ = value;
          onChanged();
        } else {
          damageInfoBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public Builder setDamageInfo(
          com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder builderForValue) {
        if (damageInfoBuilder_ == null) {
          damageInfo_ = builderForValue.build();
          onChanged();
        } else {
          damageInfoBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public Builder mergeDamageInfo(com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo value) {
        // Merges into an existing damage_info instead of overwriting it, so subfields not set in
        // value are kept.
        if (damageInfoBuilder_ == null) {
          if (damageInfo_ != null) {
            damageInfo_ =
              com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.newBuilder(damageInfo_).mergeFrom(value).buildPartial();
          } else {
            damageInfo_ = value;
          }
          onChanged();
        } else {
          damageInfoBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public Builder clearDamageInfo() {
        // Unsets damage_info and detaches any nested builder.
        if (damageInfoBuilder_ == null) {
          damageInfo_ = null;
          onChanged();
        } else {
          damageInfo_ = null;
          damageInfoBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder getDamageInfoBuilder() {
        
        // Hands out a live builder after marking this builder changed.
        onChanged();
        return getDamageInfoFieldBuilder().getBuilder();
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder getDamageInfoOrBuilder() {
        if (damageInfoBuilder_ != null) {
          return damageInfoBuilder_.getMessageOrBuilder();
        } else {
          return damageInfo_ == null ?
              com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.getDefaultInstance() : damageInfo_;
        }
      }
      /**
       * <code>.ld.LdDamageInfo damage_info = 8;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder> 
          getDamageInfoFieldBuilder() {
        // Seeds the nested builder from the current or default value and transfers ownership to
        // it.
        if (damageInfoBuilder_ == null) {
          damageInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfo.Builder, com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.LdDamageInfoOrBuilder>(
                  getDamageInfo(),
                  getParentForChildren(),
                  isClean());
          damageInfo_ = null;
        }
        return damageInfoBuilder_;
      }

      /**
       * Plain calc_info value while calcInfoBuilder_ is null.
       */
      private com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo calcInfo_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder> calcInfoBuilder_;
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       * @return Whether the calcInfo field is set.
       */
      public boolean hasCalcInfo() {
        // Also true after getCalcInfoBuilder has been called.
        return calcInfoBuilder_ != null || calcInfo_ != null;
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       * @return The calcInfo.
       */
      public com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo getCalcInfo() {
        if (calcInfoBuilder_ == null) {
          return calcInfo_ == null ? com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.getDefaultInstance() : calcInfo_;
        } else {
          return calcInfoBuilder_.getMessage();
        }
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public Builder setCalcInfo(com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo value) {
        // Replaces any existing calc_info; null is rejected in plain mode.
        if (calcInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          calcInfo_ = value;
          onChanged();
        } else {
          calcInfoBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public Builder setCalcInfo(
          com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder builderForValue) {
        if (calcInfoBuilder_ == null) {
          calcInfo_ = builderForValue.build();
          onChanged();
        } else {
          calcInfoBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public Builder mergeCalcInfo(com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo value) {
        // Layers value over an existing calc_info; otherwise adopts it.
        if (calcInfoBuilder_ == null) {
          if (calcInfo_ != null) {
            calcInfo_ =
              com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.newBuilder(calcInfo_).mergeFrom(value).buildPartial();
          } else {
            calcInfo_ = value;
          }
          onChanged();
        } else {
          calcInfoBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public Builder clearCalcInfo() {
        // Back to unset, with any nested builder detached.
        if (calcInfoBuilder_ == null) {
          calcInfo_ = null;
          onChanged();
        } else {
          calcInfo_ = null;
          calcInfoBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder getCalcInfoBuilder() {
        
        // The live builder's edits are read at the next build.
        onChanged();
        return getCalcInfoFieldBuilder().getBuilder();
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder getCalcInfoOrBuilder() {
        if (calcInfoBuilder_ != null) {
          return calcInfoBuilder_.getMessageOrBuilder();
        } else {
          return calcInfo_ == null ?
              com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.getDefaultInstance() : calcInfo_;
        }
      }
      /**
       * <code>.ld.LdLocationCalcInfo calc_info = 9;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder> 
          getCalcInfoFieldBuilder() {
        // Creates the nested builder from getCalcInfo() and nulls the plain field.
        if (calcInfoBuilder_ == null) {
          calcInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfo.Builder, com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.LdLocationCalcInfoOrBuilder>(
                  getCalcInfo(),
                  getParentForChildren(),
                  isClean());
          calcInfo_ = null;
        }
        return calcInfoBuilder_;
      }

      /**
       * Raw enum number for field 66, starting at 0.
       */
      private int measurementType_ = 0;
      /**
       * <code>.types.MeasurementType measurement_type = 66;</code>
       * @return The enum numeric value on the wire for measurementType.
       */
      public int getMeasurementTypeValue() {
        return measurementType_;
      }
      /**
       * <code>.types.MeasurementType measurement_type = 66;</code>
       * @param value The enum numeric value on the wire for measurementType to set.
       * @return This builder for chaining.
       */
      public Builder setMeasurementTypeValue(int value) {
        
        // Accepts any int, including numbers the enum lacks; those read back as UNRECOGNIZED
        // through getMeasurementType.
        measurementType_ = value;
        onChanged();
        return this;
      }
      /**
       * <code>.types.MeasurementType measurement_type = 66;</code>
       * @return The measurementType.
       */
      public com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType getMeasurementType() {
        // Undefined numbers map to UNRECOGNIZED, as on the finished message.
        @SuppressWarnings("deprecation")
        com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType result = com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.valueOf(measurementType_);
        return result == null ? com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType.UNRECOGNIZED : result;
      }
      /**
       * <code>.types.MeasurementType measurement_type = 66;</code>
       * @param value The measurementType to set.
       * @return This builder for chaining.
       */
      public Builder setMeasurementType(com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.MeasurementType value) {
        // Rejects null; otherwise stores the constant's number.
        if (value == null) {
          throw new NullPointerException();
        }
        
        measurementType_ = value.getNumber();
        onChanged();
        return this;
      }
      /**
       * <code>.types.MeasurementType measurement_type = 66;</code>
       * @return This builder for chaining.
       */
      public Builder clearMeasurementType() {
        
        // Back to 0, the starting value.
        measurementType_ = 0;
        onChanged();
        return this;
      }

      /**
       * Plain multiplicity wrapper while no nested builder exists.
       */
      private com.google.protobuf.UInt32Value multiplicity_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder> multiplicityBuilder_;
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       * @return Whether the multiplicity field is set.
       */
      public boolean hasMultiplicity() {
        // A present wrapper holding 0 counts as set, which is the reason for using a wrapper.
        return multiplicityBuilder_ != null || multiplicity_ != null;
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       * @return The multiplicity.
       */
      public com.google.protobuf.UInt32Value getMultiplicity() {
        if (multiplicityBuilder_ == null) {
          return multiplicity_ == null ? com.google.protobuf.UInt32Value.getDefaultInstance() : multiplicity_;
        } else {
          return multiplicityBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public Builder setMultiplicity(com.google.protobuf.UInt32Value value) {
        // Replaces any current multiplicity.
        if (multiplicityBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          multiplicity_ = value;
          onChanged();
        } else {
          multiplicityBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public Builder setMultiplicity(
          com.google.protobuf.UInt32Value.Builder builderForValue) {
        if (multiplicityBuilder_ == null) {
          multiplicity_ = builderForValue.build();
          onChanged();
        } else {
          multiplicityBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public Builder mergeMultiplicity(com.google.protobuf.UInt32Value value) {
        // Wrapper merge keeps a non-zero value against an incoming 0. For example, an existing 4
        // merged with a wrapper holding 0 stays 4, while merging into an unset field adopts the 0
        // wrapper and makes it present.
        if (multiplicityBuilder_ == null) {
          if (multiplicity_ != null) {
            multiplicity_ =
              com.google.protobuf.UInt32Value.newBuilder(multiplicity_).mergeFrom(value).buildPartial();
          } else {
            multiplicity_ = value;
          }
          onChanged();
        } else {
          multiplicityBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public Builder clearMultiplicity() {
        // Makes multiplicity absent again rather than 0.
        if (multiplicityBuilder_ == null) {
          multiplicity_ = null;
          onChanged();
        } else {
          multiplicity_ = null;
          multiplicityBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public com.google.protobuf.UInt32Value.Builder getMultiplicityBuilder() {
        
        // Returns a live UInt32Value.Builder; the field becomes present from this call on.
        onChanged();
        return getMultiplicityFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      public com.google.protobuf.UInt32ValueOrBuilder getMultiplicityOrBuilder() {
        if (multiplicityBuilder_ != null) {
          return multiplicityBuilder_.getMessageOrBuilder();
        } else {
          return multiplicity_ == null ?
              com.google.protobuf.UInt32Value.getDefaultInstance() : multiplicity_;
        }
      }
      /**
       * <code>.google.protobuf.UInt32Value multiplicity = 67;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder> 
          getMultiplicityFieldBuilder() {
        // Seeds the nested builder from the current or default wrapper, then nulls the plain
        // field.
        if (multiplicityBuilder_ == null) {
          multiplicityBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder>(
                  getMultiplicity(),
                  getParentForChildren(),
                  isClean());
          multiplicity_ = null;
        }
        return multiplicityBuilder_;
      }

      /**
       * Plain cp_count wrapper while cpCountBuilder_ is null.
       */
      private com.google.protobuf.UInt32Value cpCount_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder> cpCountBuilder_;
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       * @return Whether the cpCount field is set.
       */
      public boolean hasCpCount() {
        // True once a value or a nested builder exists.
        return cpCountBuilder_ != null || cpCount_ != null;
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       * @return The cpCount.
       */
      public com.google.protobuf.UInt32Value getCpCount() {
        if (cpCountBuilder_ == null) {
          return cpCount_ == null ? com.google.protobuf.UInt32Value.getDefaultInstance() : cpCount_;
        } else {
          return cpCountBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public Builder setCpCount(com.google.protobuf.UInt32Value value) {
        // Replaces any current cp_count.
        if (cpCountBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          cpCount_ = value;
          onChanged();
        } else {
          cpCountBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public Builder setCpCount(
          com.google.protobuf.UInt32Value.Builder builderForValue) {
        if (cpCountBuilder_ == null) {
          cpCount_ = builderForValue.build();
          onChanged();
        } else {
          cpCountBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public Builder mergeCpCount(com.google.protobuf.UInt32Value value) {
        // Same wrapper merge rule as multiplicity: an incoming 0 leaves an existing non-zero count
        // unchanged.
        if (cpCountBuilder_ == null) {
          if (cpCount_ != null) {
            cpCount_ =
              com.google.protobuf.UInt32Value.newBuilder(cpCount_).mergeFrom(value).buildPartial();
          } else {
            cpCount_ = value;
          }
          onChanged();
        } else {
          cpCountBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public Builder clearCpCount() {
        // Absent again, which differs from a present 0.
        if (cpCountBuilder_ == null) {
          cpCount_ = null;
          onChanged();
        } else {
          cpCount_ = null;
          cpCountBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public com.google.protobuf.UInt32Value.Builder getCpCountBuilder() {
        
        // Live builder; its edits are read at the next build.
        onChanged();
        return getCpCountFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      public com.google.protobuf.UInt32ValueOrBuilder getCpCountOrBuilder() {
        if (cpCountBuilder_ != null) {
          return cpCountBuilder_.getMessageOrBuilder();
        } else {
          return cpCount_ == null ?
              com.google.protobuf.UInt32Value.getDefaultInstance() : cpCount_;
        }
      }
      /**
       * <code>.google.protobuf.UInt32Value cp_count = 68;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder> 
          getCpCountFieldBuilder() {
        // Lazily created from getCpCount(), after which cpCount_ is null.
        if (cpCountBuilder_ == null) {
          cpCountBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.UInt32Value, com.google.protobuf.UInt32Value.Builder, com.google.protobuf.UInt32ValueOrBuilder>(
                  getCpCount(),
                  getParentForChildren(),
                  isClean());
          cpCount_ = null;
        }
        return cpCountBuilder_;
      }

      /**
       * Plain altitude_uncertainty wrapper while no nested builder exists.
       */
      private com.google.protobuf.FloatValue altitudeUncertainty_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder> altitudeUncertaintyBuilder_;
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       * @return Whether the altitudeUncertainty field is set.
       */
      public boolean hasAltitudeUncertainty() {
        // True once a value or a nested builder exists.
        return altitudeUncertaintyBuilder_ != null || altitudeUncertainty_ != null;
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       * @return The altitudeUncertainty.
       */
      public com.google.protobuf.FloatValue getAltitudeUncertainty() {
        if (altitudeUncertaintyBuilder_ == null) {
          return altitudeUncertainty_ == null ? com.google.protobuf.FloatValue.getDefaultInstance() : altitudeUncertainty_;
        } else {
          return altitudeUncertaintyBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public Builder setAltitudeUncertainty(com.google.protobuf.FloatValue value) {
        // Replaces any current value; a wrapper holding 0.0 still counts as present.
        if (altitudeUncertaintyBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          altitudeUncertainty_ = value;
          onChanged();
        } else {
          altitudeUncertaintyBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public Builder setAltitudeUncertainty(
          com.google.protobuf.FloatValue.Builder builderForValue) {
        if (altitudeUncertaintyBuilder_ == null) {
          altitudeUncertainty_ = builderForValue.build();
          onChanged();
        } else {
          altitudeUncertaintyBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public Builder mergeAltitudeUncertainty(com.google.protobuf.FloatValue value) {
        // An incoming 0.0 does not overwrite an existing non-zero uncertainty; with none set, the
        // incoming wrapper is adopted.
        if (altitudeUncertaintyBuilder_ == null) {
          if (altitudeUncertainty_ != null) {
            altitudeUncertainty_ =
              com.google.protobuf.FloatValue.newBuilder(altitudeUncertainty_).mergeFrom(value).buildPartial();
          } else {
            altitudeUncertainty_ = value;
          }
          onChanged();
        } else {
          altitudeUncertaintyBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public Builder clearAltitudeUncertainty() {
        // Returns the field to absent.
        if (altitudeUncertaintyBuilder_ == null) {
          altitudeUncertainty_ = null;
          onChanged();
        } else {
          altitudeUncertainty_ = null;
          altitudeUncertaintyBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public com.google.protobuf.FloatValue.Builder getAltitudeUncertaintyBuilder() {
        
        // Live FloatValue.Builder; hasAltitudeUncertainty becomes true at once.
        onChanged();
        return getAltitudeUncertaintyFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      public com.google.protobuf.FloatValueOrBuilder getAltitudeUncertaintyOrBuilder() {
        if (altitudeUncertaintyBuilder_ != null) {
          return altitudeUncertaintyBuilder_.getMessageOrBuilder();
        } else {
          return altitudeUncertainty_ == null ?
              com.google.protobuf.FloatValue.getDefaultInstance() : altitudeUncertainty_;
        }
      }
      /**
       * <code>.google.protobuf.FloatValue altitude_uncertainty = 69;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder> 
          getAltitudeUncertaintyFieldBuilder() {
        // Seeds from the current or default wrapper and hands ownership to the nested builder.
        if (altitudeUncertaintyBuilder_ == null) {
          altitudeUncertaintyBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.FloatValue, com.google.protobuf.FloatValue.Builder, com.google.protobuf.FloatValueOrBuilder>(
                  getAltitudeUncertainty(),
                  getParentForChildren(),
                  isClean());
          altitudeUncertainty_ = null;
        }
        return altitudeUncertaintyBuilder_;
      }

      /**
       * Plain simulated wrapper while simulatedBuilder_ is null.
       */
      private com.google.protobuf.BoolValue simulated_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder> simulatedBuilder_;
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       * @return Whether the simulated field is set.
       */
      public boolean hasSimulated() {
        // Present, whether the wrapped value is true or false, as soon as a value or a nested
        // builder exists.
        return simulatedBuilder_ != null || simulated_ != null;
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       * @return The simulated.
       */
      public com.google.protobuf.BoolValue getSimulated() {
        if (simulatedBuilder_ == null) {
          return simulated_ == null ? com.google.protobuf.BoolValue.getDefaultInstance() : simulated_;
        } else {
          return simulatedBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public Builder setSimulated(com.google.protobuf.BoolValue value) {
        // Setting a wrapper holding false marks the field present with value false, which differs
        // from clearSimulated.
        if (simulatedBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          simulated_ = value;
          onChanged();
        } else {
          simulatedBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public Builder setSimulated(
          com.google.protobuf.BoolValue.Builder builderForValue) {
        if (simulatedBuilder_ == null) {
          simulated_ = builderForValue.build();
          onChanged();
        } else {
          simulatedBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public Builder mergeSimulated(com.google.protobuf.BoolValue value) {
        // Under the wrapper merge rule, an incoming false does not overwrite an existing true,
        // while an incoming true sets it. With nothing set, the incoming wrapper is adopted as is.
        if (simulatedBuilder_ == null) {
          if (simulated_ != null) {
            simulated_ =
              com.google.protobuf.BoolValue.newBuilder(simulated_).mergeFrom(value).buildPartial();
          } else {
            simulated_ = value;
          }
          onChanged();
        } else {
          simulatedBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public Builder clearSimulated() {
        // Back to the unset state, which getSimulated reports as a default false wrapper.
        if (simulatedBuilder_ == null) {
          simulated_ = null;
          onChanged();
        } else {
          simulated_ = null;
          simulatedBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public com.google.protobuf.BoolValue.Builder getSimulatedBuilder() {
        
        // Live BoolValue.Builder; the field counts as present from now on.
        onChanged();
        return getSimulatedFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      public com.google.protobuf.BoolValueOrBuilder getSimulatedOrBuilder() {
        if (simulatedBuilder_ != null) {
          return simulatedBuilder_.getMessageOrBuilder();
        } else {
          return simulated_ == null ?
              com.google.protobuf.BoolValue.getDefaultInstance() : simulated_;
        }
      }
      /**
       * <code>.google.protobuf.BoolValue simulated = 70;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder> 
          getSimulatedFieldBuilder() {
        // Lazily created from getSimulated(), after which simulated_ is null.
        if (simulatedBuilder_ == null) {
          simulatedBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.BoolValue, com.google.protobuf.BoolValue.Builder, com.google.protobuf.BoolValueOrBuilder>(
                  getSimulated(),
                  getParentForChildren(),
                  isClean());
          simulated_ = null;
        }
        return simulatedBuilder_;
      }

      /**
       * Plain network_id wrapper while no nested builder exists.
       */
      private com.google.protobuf.Int32Value networkId_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder> networkIdBuilder_;
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       * @return Whether the networkId field is set.
       */
      public boolean hasNetworkId() {
        // True once a value or a nested builder exists.
        return networkIdBuilder_ != null || networkId_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       * @return The networkId.
       */
      public com.google.protobuf.Int32Value getNetworkId() {
        if (networkIdBuilder_ == null) {
          return networkId_ == null ? com.google.protobuf.Int32Value.getDefaultInstance() : networkId_;
        } else {
          return networkIdBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public Builder setNetworkId(com.google.protobuf.Int32Value value) {
        // Replaces any current network_id.
        if (networkIdBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          networkId_ = value;
          onChanged();
        } else {
          networkIdBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public Builder setNetworkId(
          com.google.protobuf.Int32Value.Builder builderForValue) {
        if (networkIdBuilder_ == null) {
          networkId_ = builderForValue.build();
          onChanged();
        } else {
          networkIdBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public Builder mergeNetworkId(com.google.protobuf.Int32Value value) {
        // An incoming 0 leaves an existing non-zero id unchanged; with none set, the incoming
        // wrapper is adopted.
        if (networkIdBuilder_ == null) {
          if (networkId_ != null) {
            networkId_ =
              com.google.protobuf.Int32Value.newBuilder(networkId_).mergeFrom(value).buildPartial();
          } else {
            networkId_ = value;
          }
          onChanged();
        } else {
          networkIdBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public Builder clearNetworkId() {
        // Absent again, not 0.
        if (networkIdBuilder_ == null) {
          networkId_ = null;
          onChanged();
        } else {
          networkId_ = null;
          networkIdBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public com.google.protobuf.Int32Value.Builder getNetworkIdBuilder() {
        
        // Live Int32Value.Builder for in-place edits.
        onChanged();
        return getNetworkIdFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      public com.google.protobuf.Int32ValueOrBuilder getNetworkIdOrBuilder() {
        if (networkIdBuilder_ != null) {
          return networkIdBuilder_.getMessageOrBuilder();
        } else {
          return networkId_ == null ?
              com.google.protobuf.Int32Value.getDefaultInstance() : networkId_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value network_id = 71;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder> 
          getNetworkIdFieldBuilder() {
        // Seeds from the current or default wrapper, then nulls networkId_.
        if (networkIdBuilder_ == null) {
          networkIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder>(
                  getNetworkId(),
                  getParentForChildren(),
                  isClean());
          networkId_ = null;
        }
        return networkIdBuilder_;
      }

      /**
       * Plain track_id wrapper while trackIdBuilder_ is null.
       */
      private com.google.protobuf.Int32Value trackId_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder> trackIdBuilder_;
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       * @return Whether the trackId field is set.
       */
      public boolean hasTrackId() {
        // True once a value or a nested builder exists.
        return trackIdBuilder_ != null || trackId_ != null;
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       * @return The trackId.
       */
      public com.google.protobuf.Int32Value getTrackId() {
        if (trackIdBuilder_ == null) {
          return trackId_ == null ? com.google.protobuf.Int32Value.getDefaultInstance() : trackId_;
        } else {
          return trackIdBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public Builder setTrackId(com.google.protobuf.Int32Value value) {
        // Replaces any current track_id.
        if (trackIdBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          trackId_ = value;
          onChanged();
        } else {
          trackIdBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public Builder setTrackId(
          com.google.protobuf.Int32Value.Builder builderForValue) {
        if (trackIdBuilder_ == null) {
          trackId_ = builderForValue.build();
          onChanged();
        } else {
          trackIdBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public Builder mergeTrackId(com.google.protobuf.Int32Value value) {
        // Same wrapper merge rule: an incoming 0 does not overwrite an existing non-zero id.
        if (trackIdBuilder_ == null) {
          if (trackId_ != null) {
            trackId_ =
              com.google.protobuf.Int32Value.newBuilder(trackId_).mergeFrom(value).buildPartial();
          } else {
            trackId_ = value;
          }
          onChanged();
        } else {
          trackIdBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public Builder clearTrackId() {
        // Returns track_id to absent.
        if (trackIdBuilder_ == null) {
          trackId_ = null;
          onChanged();
        } else {
          trackId_ = null;
          trackIdBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public com.google.protobuf.Int32Value.Builder getTrackIdBuilder() {
        
        // Live builder; its edits are read at the next build.
        onChanged();
        return getTrackIdFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      public com.google.protobuf.Int32ValueOrBuilder getTrackIdOrBuilder() {
        if (trackIdBuilder_ != null) {
          return trackIdBuilder_.getMessageOrBuilder();
        } else {
          return trackId_ == null ?
              com.google.protobuf.Int32Value.getDefaultInstance() : trackId_;
        }
      }
      /**
       * <code>.google.protobuf.Int32Value track_id = 72;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder> 
          getTrackIdFieldBuilder() {
        // Created lazily from getTrackId(), with ownership moved out of trackId_.
        if (trackIdBuilder_ == null) {
          trackIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.Int32Value, com.google.protobuf.Int32Value.Builder, com.google.protobuf.Int32ValueOrBuilder>(
                  getTrackId(),
                  getParentForChildren(),
                  isClean());
          trackId_ = null;
        }
        return trackIdBuilder_;
      }

      /**
       * Plain flash_id wrapper holding a long, while no nested builder exists.
       */
      private com.google.protobuf.Int64Value flashId_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int64Value, com.google.protobuf.Int64Value.Builder, com.google.protobuf.Int64ValueOrBuilder> flashIdBuilder_;
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       * @return Whether the flashId field is set.
       */
      public boolean hasFlashId() {
        // True once a value or a nested builder exists.
        return flashIdBuilder_ != null || flashId_ != null;
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       * @return The flashId.
       */
      public com.google.protobuf.Int64Value getFlashId() {
        if (flashIdBuilder_ == null) {
          return flashId_ == null ? com.google.protobuf.Int64Value.getDefaultInstance() : flashId_;
        } else {
          return flashIdBuilder_.getMessage();
        }
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public Builder setFlashId(com.google.protobuf.Int64Value value) {
        // Replaces any current flash_id.
        if (flashIdBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          flashId_ = value;
          onChanged();
        } else {
          flashIdBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public Builder setFlashId(
          com.google.protobuf.Int64Value.Builder builderForValue) {
        if (flashIdBuilder_ == null) {
          flashId_ = builderForValue.build();
          onChanged();
        } else {
          flashIdBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public Builder mergeFlashId(com.google.protobuf.Int64Value value) {
        // An incoming 0L leaves an existing non-zero flash_id unchanged; with none set, the
        // incoming wrapper is adopted.
        if (flashIdBuilder_ == null) {
          if (flashId_ != null) {
            flashId_ =
              com.google.protobuf.Int64Value.newBuilder(flashId_).mergeFrom(value).buildPartial();
          } else {
            flashId_ = value;
          }
          onChanged();
        } else {
          flashIdBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public Builder clearFlashId() {
        // Makes flash_id absent again.
        if (flashIdBuilder_ == null) {
          flashId_ = null;
          onChanged();
        } else {
          flashId_ = null;
          flashIdBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public com.google.protobuf.Int64Value.Builder getFlashIdBuilder() {
        
        // Live Int64Value.Builder for editing in place.
        onChanged();
        return getFlashIdFieldBuilder().getBuilder();
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      public com.google.protobuf.Int64ValueOrBuilder getFlashIdOrBuilder() {
        if (flashIdBuilder_ != null) {
          return flashIdBuilder_.getMessageOrBuilder();
        } else {
          return flashId_ == null ?
              com.google.protobuf.Int64Value.getDefaultInstance() : flashId_;
        }
      }
      /**
       * <code>.google.protobuf.Int64Value flash_id = 73;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.google.protobuf.Int64Value, com.google.protobuf.Int64Value.Builder, com.google.protobuf.Int64ValueOrBuilder> 
          getFlashIdFieldBuilder() {
        // Seeds from the current or default wrapper and nulls flashId_.
        if (flashIdBuilder_ == null) {
          flashIdBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.google.protobuf.Int64Value, com.google.protobuf.Int64Value.Builder, com.google.protobuf.Int64ValueOrBuilder>(
                  getFlashId(),
                  getParentForChildren(),
                  isClean());
          flashId_ = null;
        }
        return flashIdBuilder_;
      }

      /**
       * Starts as the shared empty list with bit 0x2 clear; no list is allocated before the first
       * change.
       */
      private java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> sensorQualityRecords_ =
        java.util.Collections.emptyList();
      /**
       * Copy-on-write step for field 74. If bit 0x2 is clear, the current list is copied into a
       * new ArrayList owned by this builder, and the bit is set.
       */
      private void ensureSensorQualityRecordsIsMutable() {
        if (!((bitField0_ & 0x00000002) != 0)) {
          sensorQualityRecords_ = new java.util.ArrayList<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq>(sensorQualityRecords_);
          bitField0_ |= 0x00000002;
         }
      }

      /**
       * Once created, this field builder holds the Sdq elements and sensorQualityRecords_ is null.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder, com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder> sensorQualityRecordsBuilder_;

      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> getSensorQualityRecordsList() {
        if (sensorQualityRecordsBuilder_ == null) {
          // Read-only view of the current list, not a copy; it can show later adds while the same
          // ArrayList is kept.
          return java.util.Collections.unmodifiableList(sensorQualityRecords_);
        } else {
          return sensorQualityRecordsBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public int getSensorQualityRecordsCount() {
        if (sensorQualityRecordsBuilder_ == null) {
          // Size of the plain list, or the field builder's count once it exists.
          return sensorQualityRecords_.size();
        } else {
          return sensorQualityRecordsBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq getSensorQualityRecords(int index) {
        if (sensorQualityRecordsBuilder_ == null) {
          // Index outside 0 to count-1 throws IndexOutOfBoundsException.
          return sensorQualityRecords_.get(index);
        } else {
          return sensorQualityRecordsBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder setSensorQualityRecords(
          int index, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq value) {
        // Replaces an element in place after making the list private; index must be within 0 to
        // count-1.
        if (sensorQualityRecordsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.set(index, value);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder setSensorQualityRecords(
          int index, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder builderForValue) {
        // The given builder is built now, so its later edits are not seen here.
        if (sensorQualityRecordsBuilder_ == null) {
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.set(index, builderForValue.build());
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder addSensorQualityRecords(com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq value) {
        // Appends at the end after the ownership check; null is rejected first.
        if (sensorQualityRecordsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.add(value);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder addSensorQualityRecords(
          int index, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq value) {
        // Inserts at index, which may range from 0 to count, and shifts later elements up.
        if (sensorQualityRecordsBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.add(index, value);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder addSensorQualityRecords(
          com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder builderForValue) {
        if (sensorQualityRecordsBuilder_ == null) {
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.add(builderForValue.build());
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder addSensorQualityRecords(
          int index, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder builderForValue) {
        if (sensorQualityRecordsBuilder_ == null) {
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.add(index, builderForValue.build());
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder addAllSensorQualityRecords(
          java.lang.Iterable<? extends com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq> values) {
        // Appends the values in iteration order; with a field builder they go through
        // addAllMessages.
        if (sensorQualityRecordsBuilder_ == null) {
          ensureSensorQualityRecordsIsMutable();
          com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, sensorQualityRecords_);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder clearSensorQualityRecords() {
        // Reverts to the shared empty list and clears bit 0x2, or empties the field builder if one
        // exists.
        if (sensorQualityRecordsBuilder_ == null) {
          sensorQualityRecords_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000002);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public Builder removeSensorQualityRecords(int index) {
        // Later elements shift down by one.
        if (sensorQualityRecordsBuilder_ == null) {
          ensureSensorQualityRecordsIsMutable();
          sensorQualityRecords_.remove(index);
          onChanged();
        } else {
          sensorQualityRecordsBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder getSensorQualityRecordsBuilder(
          int index) {
        // Switches to field-builder mode if needed and returns a live builder for the element at
        // index.
        return getSensorQualityRecordsFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder getSensorQualityRecordsOrBuilder(
          int index) {
        if (sensorQualityRecordsBuilder_ == null) {
          return sensorQualityRecords_.get(index);  } else {
          return sensorQualityRecordsBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public java.util.List<? extends com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder> 
           getSensorQualityRecordsOrBuilderList() {
        // With a field builder, elements that are being edited come back as their builders.
        if (sensorQualityRecordsBuilder_ != null) {
          return sensorQualityRecordsBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(sensorQualityRecords_);
        }
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder addSensorQualityRecordsBuilder() {
        // Appends a default Sdq and returns its live builder.
        return getSensorQualityRecordsFieldBuilder().addBuilder(
            com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.getDefaultInstance());
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder addSensorQualityRecordsBuilder(
          int index) {
        // Inserts a default Sdq at index and returns its live builder.
        return getSensorQualityRecordsFieldBuilder().addBuilder(
            index, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.getDefaultInstance());
      }
      /**
       * <code>repeated .sdq.Sdq sensor_quality_records = 74;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder> 
           getSensorQualityRecordsBuilderList() {
        // Live builders for all elements, switching to field-builder mode first.
        return getSensorQualityRecordsFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder, com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder> 
          getSensorQualityRecordsFieldBuilder() {
        // Passes the list together with its ownership bit (0x2) to a new field builder, which then
        // copies the list before changing it if this builder did not own it, and nulls the plain
        // list.
        if (sensorQualityRecordsBuilder_ == null) {
          sensorQualityRecordsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
              com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq, com.landetia.protobuf.ltg.sdq.SdqOuterClass.Sdq.Builder, com.landetia.protobuf.ltg.sdq.SdqOuterClass.SdqOrBuilder>(
                  sensorQualityRecords_,
                  ((bitField0_ & 0x00000002) != 0),
                  getParentForChildren(),
                  isClean());
          sensorQualityRecords_ = null;
        }
        return sensorQualityRecordsBuilder_;
      }
      /**
       * Both overrides delegate to the base builder; the final modifier fixes their behavior in
       * this class.
       */
      @java.lang.Override
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @java.lang.Override
      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * The shared empty message. newBuilder, getDefaultInstance and the reference checks in
     * toBuilder and mergeFrom all rely on this single instance.
     */
    private static final com.landetia.protobuf.ltg.ld.LdOuterClass.Ld DEFAULT_INSTANCE;
    static {
      // Built with the no-argument constructor, so all submessages are unset, enums are 0 and
      // lists are empty.
      DEFAULT_INSTANCE = new com.landetia.protobuf.ltg.ld.LdOuterClass.Ld();
    }

    public static com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser used by every parseFrom overload. parsePartialFrom builds through the parsing
     * constructor without checking initialization, which cannot fail for Ld anyway.
     */
    private static final com.google.protobuf.Parser<Ld>
        PARSER = new com.google.protobuf.AbstractParser<Ld>() {
      @java.lang.Override
      public Ld parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new Ld(input, extensionRegistry);
      }
    };

    /**
     * Same parser object as getParserForType, for callers that only know the class.
     */
    public static com.google.protobuf.Parser<Ld> parser() {
      return PARSER;
    }

    @java.lang.Override
    public com.google.protobuf.Parser<Ld> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Read view shared by LdBatch and its Builder: a repeated list of Ld records and one optional
   * PacketInfo.
   */
  public interface LdBatchOrBuilder extends
      com.google.protobuf.MessageOrBuilder {

    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> 
        getListList();
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getList(int index);
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    int getListCount();
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    java.util.List<? extends com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder> 
        getListOrBuilderList();
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder getListOrBuilder(
        int index);

    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     * @return Whether the packetInfo field is set.
     */
    boolean hasPacketInfo();
    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     * @return The packetInfo.
     */
    com.landetia.protobuf.ltg.units.Packet.PacketInfo getPacketInfo();
    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     */
    com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder getPacketInfoOrBuilder();
  }

  /**
   * Protobuf type {@code ld.LdBatch}
   */
  public  static final class LdBatch extends
      com.google.protobuf.GeneratedMessageV3 implements
      LdBatchOrBuilder {
  /**
   * LdBatch wraps a list of Ld records with optional packet info. It is built and parsed the same
   * way as Ld, with a fixed serialVersionUID for Java serialization.
   */
  private static final long serialVersionUID = 0L;
    // Use LdBatch.newBuilder() to construct.
    private LdBatch(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
      // Called only from Builder.buildPartial, which assigns list_ and packetInfo_ right after
      // this returns.
      super(builder);
    }
    private LdBatch() {
      // Default state: an empty immutable list and no packet info.
      list_ = java.util.Collections.emptyList();
    }

    @java.lang.Override
    @SuppressWarnings({"unused"})
    protected java.lang.Object newInstance(
        UnusedPrivateParameter unused) {
      // Returns a fresh LdBatch in the default state.
      return new LdBatch();
    }

    @java.lang.Override
    public final com.google.protobuf.UnknownFieldSet
    getUnknownFields() {
      // Fields from the input that this schema does not declare, kept for writeTo.
      return this.unknownFields;
    }
    /**
     * Parsing constructor behind PARSER. It reads tags until the input ends, appending each Ld and
     * merging repeated packet_info occurrences.
     */
    private LdBatch(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Defaults first, so a missing field keeps its default.
      this();
      // A null registry fails before any input is read.
      if (extensionRegistry == null) {
        throw new java.lang.NullPointerException();
      }
      // Bit 0x1 records that list_ has been replaced by a fresh ArrayList during this parse.
      int mutable_bitField0_ = 0;
      com.google.protobuf.UnknownFieldSet.Builder unknownFields =
          com.google.protobuf.UnknownFieldSet.newBuilder();
      try {
        boolean done = false;
        while (!done) {
          // Returns 0 at the end of input.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 (1*8 + 2). Each occurrence is one complete Ld appended in order,
            // parsed with Ld's own parser and the same registry.
            case 10: {
              // The first element swaps the shared empty list for a private ArrayList.
              if (!((mutable_bitField0_ & 0x00000001) != 0)) {
                list_ = new java.util.ArrayList<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld>();
                mutable_bitField0_ |= 0x00000001;
              }
              list_.add(
                  input.readMessage(com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.parser(), extensionRegistry));
              break;
            }
            // Tag 18 is field 2 (2*8 + 2). A repeated packet_info is merged into the earlier one,
            // not replaced.
            case 18: {
              com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder subBuilder = null;
              if (packetInfo_ != null) {
                subBuilder = packetInfo_.toBuilder();
              }
              packetInfo_ = input.readMessage(com.landetia.protobuf.ltg.units.Packet.PacketInfo.parser(), extensionRegistry);
              if (subBuilder != null) {
                subBuilder.mergeFrom(packetInfo_);
                packetInfo_ = subBuilder.buildPartial();
              }

              break;
            }
            // Unrecognized tags are stored as unknown fields; an end-group tag stops the loop.
            default: {
              if (!parseUnknownField(
                  input, unknownFields, extensionRegistry, tag)) {
                done = true;
              }
              break;
            }
          }
        }
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // The partially filled batch travels with the exception.
        throw e.setUnfinishedMessage(this);
      } catch (java.io.IOException e) {
        // Other I/O failures are wrapped, again carrying the partial batch.
        throw new com.google.protobuf.InvalidProtocolBufferException(
            e).setUnfinishedMessage(this);
      } finally {
        // Freezes the list whether parsing succeeded or not, so no caller gets a mutable list.
        if (((mutable_bitField0_ & 0x00000001) != 0)) {
          list_ = java.util.Collections.unmodifiableList(list_);
        }
        // Unknown fields are frozen together with the list.
        this.unknownFields = unknownFields.build();
        makeExtensionsImmutable();
      }
    }
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Reading this descriptor triggers the outer static block if it has not run yet.
      return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_LdBatch_descriptor;
    }

    @java.lang.Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      // Binds the accessor names "List" and "PacketInfo" to this class and its Builder on first
      // use.
      return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_LdBatch_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.class, com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.Builder.class);
    }

    public static final int LIST_FIELD_NUMBER = 1;
    /**
     * Ld records in wire order; after parsing the list is unmodifiable or the shared empty list.
     */
    private java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> list_;
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    public java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> getListList() {
      // Returned directly, without a copy.
      return list_;
    }
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    public java.util.List<? extends com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder> 
        getListOrBuilderList() {
      return list_;
    }
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    public int getListCount() {
      // 0 for a batch with no records.
      return list_.size();
    }
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getList(int index) {
      // Throws IndexOutOfBoundsException outside 0 to count-1.
      return list_.get(index);
    }
    /**
     * <code>repeated .ld.Ld list = 1;</code>
     */
    public com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder getListOrBuilder(
        int index) {
      return list_.get(index);
    }

    public static final int PACKET_INFO_FIELD_NUMBER = 2;
    /**
     * Null means no packet info was sent or set.
     */
    private com.landetia.protobuf.ltg.units.Packet.PacketInfo packetInfo_;
    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     * @return Whether the packetInfo field is set.
     */
    public boolean hasPacketInfo() {
      return packetInfo_ != null;
    }
    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     * @return The packetInfo.
     */
    public com.landetia.protobuf.ltg.units.Packet.PacketInfo getPacketInfo() {
      // Returns the default PacketInfo rather than null when unset; use hasPacketInfo to tell them
      // apart.
      return packetInfo_ == null ? com.landetia.protobuf.ltg.units.Packet.PacketInfo.getDefaultInstance() : packetInfo_;
    }
    /**
     * <code>.units.PacketInfo packet_info = 2;</code>
     */
    public com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder getPacketInfoOrBuilder() {
      return getPacketInfo();
    }

    /**
     * -1 means not computed and 1 means true; no required fields exist, so the value never becomes
     * 0.
     */
    private byte memoizedIsInitialized = -1;
    @java.lang.Override
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized == 1) return true;
      if (isInitialized == 0) return false;

      memoizedIsInitialized = 1;
      return true;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output)
                        throws java.io.IOException {
      // Writes each Ld as its own record under field 1, in list order.
      for (int i = 0; i < list_.size(); i++) {
        output.writeMessage(1, list_.get(i));
      }
      // Packet info is written only when present.
      if (packetInfo_ != null) {
        output.writeMessage(2, getPacketInfo());
      }
      // Unknown fields are written after the declared ones.
      unknownFields.writeTo(output);
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Cached after the first call; -1 means not yet computed.
      int size = memoizedSize;
      if (size != -1) return size;

      size = 0;
      // Each record costs 1 tag byte, its length varint and its body. For example, two Ld records
      // of 20 bytes each cost (1 + 1 + 20) * 2 = 44 bytes.
      for (int i = 0; i < list_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(1, list_.get(i));
      }
      if (packetInfo_ != null) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(2, getPacketInfo());
      }
      size += unknownFields.getSerializedSize();
      // The cached size must match writeTo's output, because an enclosing message uses it as a
      // length prefix.
      memoizedSize = size;
      return size;
    }

    /**
     * Compares the record lists in order, then packet-info presence and value, then unknown
     * fields.
     */
    @java.lang.Override
    public boolean equals(final java.lang.Object obj) {
      if (obj == this) {
       return true;
      }
      // Any object that is not an LdBatch goes to the base class comparison.
      if (!(obj instanceof com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch)) {
        return super.equals(obj);
      }
      com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch other = (com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch) obj;

      // Order matters: the same Ld records in a different order make the batches unequal.
      if (!getListList()
          .equals(other.getListList())) return false;
      if (hasPacketInfo() != other.hasPacketInfo()) return false;
      if (hasPacketInfo()) {
        if (!getPacketInfo()
            .equals(other.getPacketInfo())) return false;
      }
      // Batches that differ only in unrecognized fields are unequal.
      if (!unknownFields.equals(other.unknownFields)) return false;
      return true;
    }

    @java.lang.Override
    public int hashCode() {
      // 0 means not yet computed; a hash that is really 0 is recomputed each time.
      if (memoizedHashCode != 0) {
        return memoizedHashCode;
      }
      // For an empty batch the hash is 19*41 + descriptorHash, followed by 29*h + the unknown
      // fields' hash, since the list and packet_info only contribute when non-empty or present.
      int hash = 41;
      hash = (19 * hash) + getDescriptor().hashCode();
      if (getListCount() > 0) {
        hash = (37 * hash) + LIST_FIELD_NUMBER;
        // Mixes field number 1, then the list's hash, which depends on element order.
        hash = (53 * hash) + getListList().hashCode();
      }
      if (hasPacketInfo()) {
        hash = (37 * hash) + PACKET_INFO_FIELD_NUMBER;
        hash = (53 * hash) + getPacketInfo().hashCode();
      }
      hash = (29 * hash) + unknownFields.hashCode();
      // Cached because a batch never changes after it is created.
      memoizedHashCode = hash;
      return hash;
    }

    /**
     * Every static parse form delegates to PARSER; byte, ByteBuffer and ByteString inputs report
     * failures as InvalidProtocolBufferException.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        java.nio.ByteBuffer data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        java.nio.ByteBuffer data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        com.google.protobuf.ByteString data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(byte[] data)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      return PARSER.parseFrom(data, extensionRegistry);
    }
    /**
     * Stream forms keep a plain IOException as IOException.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Reads a length prefix first, so consecutive batches in one stream can be read one at a time.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
    }
    /**
     * Parses from the CodedInputStream's current position.
     */
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        com.google.protobuf.CodedInputStream input)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input);
    }
    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      return com.google.protobuf.GeneratedMessageV3
          .parseWithIOException(PARSER, input, extensionRegistry);
    }

    @java.lang.Override
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * For the default instance, toBuilder yields an empty Builder with no merge.
     */
    public static Builder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Pre-fills a builder by merging prototype into an empty one.
     */
    public static Builder newBuilder(com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch prototype) {
      return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }
    /**
     * Skips the merge when this is DEFAULT_INSTANCE, which has nothing to copy.
     */
    @java.lang.Override
    public Builder toBuilder() {
      return this == DEFAULT_INSTANCE
          ? new Builder() : new Builder().mergeFrom(this);
    }

    /**
     * Nested builder whose changes are reported to parent.
     */
    @java.lang.Override
    protected Builder newBuilderForType(
        BuilderParent parent) {
      Builder builder = new Builder(parent);
      return builder;
    }
    /**
     * Protobuf type {@code ld.LdBatch}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
        com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatchOrBuilder {
      /**
       * LdBatch.Builder follows the same pattern as Ld.Builder: list_ or listBuilder_ holds the
       * records, and packetInfo_ or packetInfoBuilder_ holds the packet info, with only one member
       * of each pair in use at a time.
       */
      public static final com.google.protobuf.Descriptors.Descriptor
          getDescriptor() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_LdBatch_descriptor;
      }

      @java.lang.Override
      protected FieldAccessorTable
          internalGetFieldAccessorTable() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_LdBatch_fieldAccessorTable
            .ensureFieldAccessorsInitialized(
                com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.class, com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.Builder.class);
      }

      // Construct using com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.newBuilder()
      private Builder() {
        // No parent; the eager field builder is created only when the library flag is set.
        maybeForceBuilderInitialization();
      }

      private Builder(
          BuilderParent parent) {
        super(parent);
        maybeForceBuilderInitialization();
      }
      /**
       * Creates the record list's field builder at once when alwaysUseFieldBuilders is set.
       */
      private void maybeForceBuilderInitialization() {
        if (com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.alwaysUseFieldBuilders) {
          getListFieldBuilder();
        }
      }
      /**
       * Returns both fields to their initial state.
       */
      @java.lang.Override
      public Builder clear() {
        super.clear();
        // Without a field builder the list reverts to the shared empty list and bit 0x1 is
        // cleared; otherwise the field builder is emptied and kept.
        if (listBuilder_ == null) {
          list_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          listBuilder_.clear();
        }
        // Drops any nested PacketInfo builder so builders handed out earlier stop supplying this
        // field.
        if (packetInfoBuilder_ == null) {
          packetInfo_ = null;
        } else {
          packetInfo_ = null;
          packetInfoBuilder_ = null;
        }
        return this;
      }

      @java.lang.Override
      public com.google.protobuf.Descriptors.Descriptor
          getDescriptorForType() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.internal_static_ld_LdBatch_descriptor;
      }

      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch getDefaultInstanceForType() {
        return com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.getDefaultInstance();
      }

      /**
       * No required fields, so this never throws and gives the same result as buildPartial.
       */
      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch build() {
        com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }

      /**
       * Builds a new batch: the list is handed over without a copy and packet info is taken from
       * the nested builder if present.
       */
      @java.lang.Override
      public com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch buildPartial() {
        com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch result = new com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch(this);
        int from_bitField0_ = bitField0_;
        // If this builder owns the list (bit 0x1), it is frozen and the bit cleared, so a later
        // add here copies first and never changes the list held by the built batch.
        if (listBuilder_ == null) {
          if (((bitField0_ & 0x00000001) != 0)) {
            list_ = java.util.Collections.unmodifiableList(list_);
            bitField0_ = (bitField0_ & ~0x00000001);
          }
          result.list_ = list_;
        } else {
          result.list_ = listBuilder_.build();
        }
        if (packetInfoBuilder_ == null) {
          result.packetInfo_ = packetInfo_;
        } else {
          result.packetInfo_ = packetInfoBuilder_.build();
        }
        // Library hook run after each build.
        onBuilt();
        return result;
      }

      /**
       * These overrides delegate to the base builder and only narrow the return type.
       */
      @java.lang.Override
      public Builder clone() {
        return super.clone();
      }
      @java.lang.Override
      public Builder setField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.setField(field, value);
      }
      @java.lang.Override
      public Builder clearField(
          com.google.protobuf.Descriptors.FieldDescriptor field) {
        return super.clearField(field);
      }
      @java.lang.Override
      public Builder clearOneof(
          com.google.protobuf.Descriptors.OneofDescriptor oneof) {
        return super.clearOneof(oneof);
      }
      @java.lang.Override
      public Builder setRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          int index, java.lang.Object value) {
        return super.setRepeatedField(field, index, value);
      }
      @java.lang.Override
      public Builder addRepeatedField(
          com.google.protobuf.Descriptors.FieldDescriptor field,
          java.lang.Object value) {
        return super.addRepeatedField(field, value);
      }
      /**
       * A batch takes the typed merge; any other message type uses reflection.
       */
      @java.lang.Override
      public Builder mergeFrom(com.google.protobuf.Message other) {
        if (other instanceof com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch) {
          return mergeFrom((com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch)other);
        } else {
          super.mergeFrom(other);
          return this;
        }
      }

      /**
       * Appends other's records after ours, merges packet info field by field and merges unknown
       * fields.
       */
      public Builder mergeFrom(com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch other) {
        // A reference match on the default instance returns early.
        if (other == com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch.getDefaultInstance()) return this;
        // When ours is empty, other's immutable list is adopted by reference with bit 0x1 cleared;
        // otherwise ours is made private and other's records are appended. For example, ours [L1]
        // merged with other [L2] gives [L1, L2].
        if (listBuilder_ == null) {
          if (!other.list_.isEmpty()) {
            if (list_.isEmpty()) {
              list_ = other.list_;
              bitField0_ = (bitField0_ & ~0x00000001);
            } else {
              ensureListIsMutable();
              list_.addAll(other.list_);
            }
            onChanged();
          }
        } else {
          // With a field builder: if it is empty it is replaced by other's list, otherwise other's
          // records are appended to it.
          if (!other.list_.isEmpty()) {
            if (listBuilder_.isEmpty()) {
              listBuilder_.dispose();
              listBuilder_ = null;
              list_ = other.list_;
              bitField0_ = (bitField0_ & ~0x00000001);
              listBuilder_ = 
                com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                   getListFieldBuilder() : null;
            } else {
              listBuilder_.addAllMessages(other.list_);
            }
          }
        }
        // Packet info present in other is merged into ours rather than overwriting it.
        if (other.hasPacketInfo()) {
          mergePacketInfo(other.getPacketInfo());
        }
        // Unknown fields merge too, followed by one change notification.
        this.mergeUnknownFields(other.unknownFields);
        onChanged();
        return this;
      }

      /**
       * No required fields, so the builder is complete in any state.
       */
      @java.lang.Override
      public final boolean isInitialized() {
        return true;
      }

      /**
       * Parses a whole batch, then merges it into this builder.
       */
      @java.lang.Override
      public Builder mergeFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws java.io.IOException {
        com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch parsedMessage = null;
        try {
          parsedMessage = PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
          // On error, whatever was parsed before the failure is merged by the finally block before
          // the exception is rethrown.
          parsedMessage = (com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch) e.getUnfinishedMessage();
          throw e.unwrapIOException();
        } finally {
          if (parsedMessage != null) {
            mergeFrom(parsedMessage);
          }
        }
        return this;
      }
      /**
       * Bit 0x1 set means list_ is a mutable ArrayList owned by this builder.
       */
      private int bitField0_;

      /**
       * Starts as the shared empty list, which must be copied before it can be changed.
       */
      private java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> list_ =
        java.util.Collections.emptyList();
      /**
       * Copies the list into a private ArrayList the first time it needs to change, then sets bit
       * 0x1.
       */
      private void ensureListIsMutable() {
        if (!((bitField0_ & 0x00000001) != 0)) {
          list_ = new java.util.ArrayList<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld>(list_);
          bitField0_ |= 0x00000001;
         }
      }

      /**
       * Once created, holds the records and list_ becomes null.
       */
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdOuterClass.Ld, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder, com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder> listBuilder_;

      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> getListList() {
        if (listBuilder_ == null) {
          // Read-only view of the current list, not a copy.
          return java.util.Collections.unmodifiableList(list_);
        } else {
          return listBuilder_.getMessageList();
        }
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public int getListCount() {
        if (listBuilder_ == null) {
          // Size of the plain list, or the field builder's count.
          return list_.size();
        } else {
          return listBuilder_.getCount();
        }
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld getList(int index) {
        if (listBuilder_ == null) {
          // Index outside 0 to count-1 throws IndexOutOfBoundsException.
          return list_.get(index);
        } else {
          return listBuilder_.getMessage(index);
        }
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder setList(
          int index, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld value) {
        // Replaces one record after making the list private; null is rejected in plain mode.
        if (listBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureListIsMutable();
          list_.set(index, value);
          onChanged();
        } else {
          listBuilder_.setMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder setList(
          int index, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder builderForValue) {
        // The given Ld.Builder is built now, so its later edits are ignored here.
        if (listBuilder_ == null) {
          ensureListIsMutable();
          list_.set(index, builderForValue.build());
          onChanged();
        } else {
          listBuilder_.setMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder addList(com.landetia.protobuf.ltg.ld.LdOuterClass.Ld value) {
        // Appends a record; null is rejected before the list is touched.
        if (listBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureListIsMutable();
          list_.add(value);
          onChanged();
        } else {
          listBuilder_.addMessage(value);
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder addList(
          int index, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld value) {
        // Inserts at index, which may range from 0 to count.
        if (listBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureListIsMutable();
          list_.add(index, value);
          onChanged();
        } else {
          listBuilder_.addMessage(index, value);
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder addList(
          com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder builderForValue) {
        if (listBuilder_ == null) {
          ensureListIsMutable();
          list_.add(builderForValue.build());
          onChanged();
        } else {
          listBuilder_.addMessage(builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder addList(
          int index, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder builderForValue) {
        if (listBuilder_ == null) {
          ensureListIsMutable();
          list_.add(index, builderForValue.build());
          onChanged();
        } else {
          listBuilder_.addMessage(index, builderForValue.build());
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder addAllList(
          java.lang.Iterable<? extends com.landetia.protobuf.ltg.ld.LdOuterClass.Ld> values) {
        // Appends the values in iteration order.
        if (listBuilder_ == null) {
          ensureListIsMutable();
          com.google.protobuf.AbstractMessageLite.Builder.addAll(
              values, list_);
          onChanged();
        } else {
          listBuilder_.addAllMessages(values);
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder clearList() {
        // Empties the list, reverting to the shared empty list in plain mode.
        if (listBuilder_ == null) {
          list_ = java.util.Collections.emptyList();
          bitField0_ = (bitField0_ & ~0x00000001);
          onChanged();
        } else {
          listBuilder_.clear();
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public Builder removeList(int index) {
        // Later records shift down by one.
        if (listBuilder_ == null) {
          ensureListIsMutable();
          list_.remove(index);
          onChanged();
        } else {
          listBuilder_.remove(index);
        }
        return this;
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder getListBuilder(
          int index) {
        // Switches to field-builder mode and returns a live builder for record index.
        return getListFieldBuilder().getBuilder(index);
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder getListOrBuilder(
          int index) {
        if (listBuilder_ == null) {
          return list_.get(index);  } else {
          return listBuilder_.getMessageOrBuilder(index);
        }
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public java.util.List<? extends com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder> 
           getListOrBuilderList() {
        // In field-builder mode, records that are being edited come back as their builders.
        if (listBuilder_ != null) {
          return listBuilder_.getMessageOrBuilderList();
        } else {
          return java.util.Collections.unmodifiableList(list_);
        }
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder addListBuilder() {
        // Appends a default Ld and returns its live builder.
        return getListFieldBuilder().addBuilder(
            com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.getDefaultInstance());
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder addListBuilder(
          int index) {
        // Inserts a default Ld at index and returns its live builder.
        return getListFieldBuilder().addBuilder(
            index, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.getDefaultInstance());
      }
      /**
       * <code>repeated .ld.Ld list = 1;</code>
       */
      public java.util.List<com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder> 
           getListBuilderList() {
        // Returns live builders for all records.
        return getListFieldBuilder().getBuilderList();
      }
      private com.google.protobuf.RepeatedFieldBuilderV3<
          com.landetia.protobuf.ltg.ld.LdOuterClass.Ld, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder, com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder> 
          getListFieldBuilder() {
        // Gives the field builder the list together with its ownership bit, then nulls list_.
        if (listBuilder_ == null) {
          listBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
              com.landetia.protobuf.ltg.ld.LdOuterClass.Ld, com.landetia.protobuf.ltg.ld.LdOuterClass.Ld.Builder, com.landetia.protobuf.ltg.ld.LdOuterClass.LdOrBuilder>(
                  list_,
                  ((bitField0_ & 0x00000001) != 0),
                  getParentForChildren(),
                  isClean());
          list_ = null;
        }
        return listBuilder_;
      }

      /**
       * Plain packet info while packetInfoBuilder_ is null.
       */
      private com.landetia.protobuf.ltg.units.Packet.PacketInfo packetInfo_;
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.Packet.PacketInfo, com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder, com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder> packetInfoBuilder_;
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       * @return Whether the packetInfo field is set.
       */
      public boolean hasPacketInfo() {
        // True once a value or a nested builder exists.
        return packetInfoBuilder_ != null || packetInfo_ != null;
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       * @return The packetInfo.
       */
      public com.landetia.protobuf.ltg.units.Packet.PacketInfo getPacketInfo() {
        if (packetInfoBuilder_ == null) {
          return packetInfo_ == null ? com.landetia.protobuf.ltg.units.Packet.PacketInfo.getDefaultInstance() : packetInfo_;
        } else {
          return packetInfoBuilder_.getMessage();
        }
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public Builder setPacketInfo(com.landetia.protobuf.ltg.units.Packet.PacketInfo value) {
        // Replaces any current packet info; null is rejected in plain mode.
        if (packetInfoBuilder_ == null) {
          if (value == null) {
            throw new NullPointerException();
          }
          packetInfo_ = value;
          onChanged();
        } else {
          packetInfoBuilder_.setMessage(value);
        }

        return this;
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public Builder setPacketInfo(
          com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder builderForValue) {
        // Builds the given builder now; later edits to it are not seen.
        if (packetInfoBuilder_ == null) {
          packetInfo_ = builderForValue.build();
          onChanged();
        } else {
          packetInfoBuilder_.setMessage(builderForValue.build());
        }

        return this;
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public Builder mergePacketInfo(com.landetia.protobuf.ltg.units.Packet.PacketInfo value) {
        // Layers value over existing packet info, or adopts value when none is set.
        if (packetInfoBuilder_ == null) {
          if (packetInfo_ != null) {
            packetInfo_ =
              com.landetia.protobuf.ltg.units.Packet.PacketInfo.newBuilder(packetInfo_).mergeFrom(value).buildPartial();
          } else {
            packetInfo_ = value;
          }
          onChanged();
        } else {
          packetInfoBuilder_.mergeFrom(value);
        }

        return this;
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public Builder clearPacketInfo() {
        // Makes packet info absent and detaches any nested builder.
        if (packetInfoBuilder_ == null) {
          packetInfo_ = null;
          onChanged();
        } else {
          packetInfo_ = null;
          packetInfoBuilder_ = null;
        }

        return this;
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder getPacketInfoBuilder() {
        
        // Returns a live builder; hasPacketInfo is true from this point.
        onChanged();
        return getPacketInfoFieldBuilder().getBuilder();
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      public com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder getPacketInfoOrBuilder() {
        // Reads without building anything.
        if (packetInfoBuilder_ != null) {
          return packetInfoBuilder_.getMessageOrBuilder();
        } else {
          return packetInfo_ == null ?
              com.landetia.protobuf.ltg.units.Packet.PacketInfo.getDefaultInstance() : packetInfo_;
        }
      }
      /**
       * <code>.units.PacketInfo packet_info = 2;</code>
       */
      private com.google.protobuf.SingleFieldBuilderV3<
          com.landetia.protobuf.ltg.units.Packet.PacketInfo, com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder, com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder> 
          getPacketInfoFieldBuilder() {
        // Creates the nested builder from getPacketInfo() and nulls the plain field.
        if (packetInfoBuilder_ == null) {
          packetInfoBuilder_ = new com.google.protobuf.SingleFieldBuilderV3<
              com.landetia.protobuf.ltg.units.Packet.PacketInfo, com.landetia.protobuf.ltg.units.Packet.PacketInfo.Builder, com.landetia.protobuf.ltg.units.Packet.PacketInfoOrBuilder>(
                  getPacketInfo(),
                  getParentForChildren(),
                  isClean());
          packetInfo_ = null;
        }
        return packetInfoBuilder_;
      }
      /**
       * Both overrides delegate to the base builder, with final fixing their behavior.
       */
      @java.lang.Override
      public final Builder setUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.setUnknownFields(unknownFields);
      }

      @java.lang.Override
      public final Builder mergeUnknownFields(
          final com.google.protobuf.UnknownFieldSet unknownFields) {
        return super.mergeUnknownFields(unknownFields);
      }

    }

    /**
     * The single empty batch used by getDefaultInstance, newBuilder and the reference checks.
     */
    private static final com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch DEFAULT_INSTANCE;
    static {
      DEFAULT_INSTANCE = new com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch();
    }

    public static com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Parser behind every parseFrom form; it creates batches through the parsing constructor.
     */
    private static final com.google.protobuf.Parser<LdBatch>
        PARSER = new com.google.protobuf.AbstractParser<LdBatch>() {
      @java.lang.Override
      public LdBatch parsePartialFrom(
          com.google.protobuf.CodedInputStream input,
          com.google.protobuf.ExtensionRegistryLite extensionRegistry)
          throws com.google.protobuf.InvalidProtocolBufferException {
        return new LdBatch(input, extensionRegistry);
      }
    };

    /**
     * The same parser as getParserForType, for callers that only have the class.
     */
    public static com.google.protobuf.Parser<LdBatch> parser() {
      return PARSER;
    }

    @java.lang.Override
    public com.google.protobuf.Parser<LdBatch> getParserForType() {
      return PARSER;
    }

    @java.lang.Override
    public com.landetia.protobuf.ltg.ld.LdOuterClass.LdBatch getDefaultInstanceForType() {
      return DEFAULT_INSTANCE;
    }

  }

  /**
   * Descriptor and reflection table for Ld, assigned once in the static block at the end of this
   * class and read through Ld's getDescriptor and internalGetFieldAccessorTable.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ld_Ld_descriptor;
  private static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ld_Ld_fieldAccessorTable;
  /**
   * The same pair for LdBatch.
   */
  private static final com.google.protobuf.Descriptors.Descriptor
    internal_static_ld_LdBatch_descriptor;
  private static final 
    com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
      internal_static_ld_LdBatch_fieldAccessorTable;

  /**
   * File-level descriptor covering both message types and links to the descriptors of the schemas
   * they depend on.
   */
  public static com.google.protobuf.Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  /**
   * Assigned once in the static block below.
   */
  private static  com.google.protobuf.Descriptors.FileDescriptor
      descriptor;
  static {
    // Serialized schema description split into string chunks. The escape sequences are raw bytes
    // rather than text, and they are handed to the library unchanged.
    java.lang.String[] descriptorData = {
      "\n\013ld/ld.proto\022\002ld\032\036google/protobuf/wrappe" +
      "rs.proto\032$types/lightning_classification." +
      "proto\032\034types/measurement_type.proto\032\027ld/ld" +
      "_damage_info.proto\032\036ld/ld_location_calc_i" +
      "nfo.proto\032\034ld/ld_location_quality.proto\032\024" +
      "ld/ld_waveform.proto\032\013sd/sd.proto\032\rsdq/sd" +
      "q.proto\032\032units/geo_coordinate.proto\032\020units/" +
      "time.proto\032\022units/packet.proto\"\242\006\n\002Ld\022\036\n" +
      "\004time\030\001 \001(\0132\020.units.TimeNanos\022&\n\010locatio" +
      "n\030\002 \001(\0132\024.units.GeoCoordinate\022+\n\006signal\030" +
      "\003 \001(\0132\033.google.protobuf.FloatValue\0222\n\nev" +
      "ent_type\030\004 \001(\0162\036.types.LightningClassifi" +
      "cation\022\036\n\016sensor_reports\030\005 \003(\0132\006.sd.Sd\022&" +
      "\n\007quality\030\006 \001(\0132\025.ld.LdLocationQuality\022 " +
      "\n\010waveform\030\007 \001(\0132\016.ld.LdWaveform\022%\n\013dama" +
      "ge_info\030\010 \001(\0132\020.ld.LdDamageInfo\022)\n\tcalc_" +
      "info\030\t \001(\0132\026.ld.LdLocationCalcInfo\0220\n\020me" +
      "asurement_type\030B \001(\0162\026.types.MeasurementT" +
      "ype\0222\n\014multiplicity\030C \001(\0132\034.google.protob" +
      "uf.UInt32Value\022.\n\010cp_count\030D \001(\0132\034.google" +
      ".protobuf.UInt32Value\0229\n\024altitude_uncerta" +
      "inty\030E \001(\0132\033.google.protobuf.FloatValue\022-" +
      "\n\tsimulated\030F \001(\0132\032.google.protobuf.Bool" +
      "Value\022/\n\nnetwork_id\030G \001(\0132\033.google.proto" +
      "buf.Int32Value\022-\n\010track_id\030H \001(\0132\033.google" +
      ".protobuf.Int32Value\022-\n\010flash_id\030I \001(\0132\033." +
      "google.protobuf.Int64Value\022(\n\026sensor_qual" +
      "ity_records\030J \003(\0132\010.sdq.Sdq\"G\n\007LdBatch\022\024\n" +
      "\004list\030\001 \003(\0132\006.ld.Ld\022&\n\013packet_info\030\002 \001(\013" +
      "2\021.units.PacketInfoB\036\n\034com.landetia.proto" +
      "buf.ltg.ldb\006proto3"
    };
    // internalBuildGeneratedFileFrom parses those bytes and links them against the listed
    // dependency descriptors. Each schema the bytes depend on must appear in this array, or the
    // file descriptor cannot be built.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
          com.google.protobuf.WrappersProto.getDescriptor(),
          com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.sd.SdOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.sdq.SdqOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.getDescriptor(),
          com.landetia.protobuf.ltg.units.Time.getDescriptor(),
          com.landetia.protobuf.ltg.units.Packet.getDescriptor(),
        });
    // Message types are picked by their position in the schema: index 0 must be Ld and index 1
    // LdBatch, matching the classes that read these fields.
    internal_static_ld_Ld_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Accessor names, one per field in field order. The table turns each name into method lookups
    // such as getTime, hasTime and setTime on Ld and its Builder, so renaming one of those methods
    // without updating its name here breaks reflective access.
    internal_static_ld_Ld_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ld_Ld_descriptor,
        new java.lang.String[] { "Time", "Location", "Signal", "EventType", "SensorReports", "Quality", "Waveform", "DamageInfo", "CalcInfo", "MeasurementType", "Multiplicity", "CpCount", "AltitudeUncertainty", "Simulated", "NetworkId", "TrackId", "FlashId", "SensorQualityRecords", });
    // Index 1 is LdBatch, the second message type in the schema.
    internal_static_ld_LdBatch_descriptor =
      getDescriptor().getMessageTypes().get(1);
    // For the repeated field named "List", the lookups use the repeated-field forms such as
    // getListList and getListCount.
    internal_static_ld_LdBatch_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
        internal_static_ld_LdBatch_descriptor,
        new java.lang.String[] { "List", "PacketInfo", });
    // Reads each dependency's descriptor again after linking, which ensures each of those classes
    // has finished its own static initialization.
    com.google.protobuf.WrappersProto.getDescriptor();
    com.landetia.protobuf.ltg.types.LightningClassificationOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.types.MeasurementTypeOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.ld.LdDamageInfoOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.ld.LdLocationCalcInfoOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.ld.LdLocationQualityOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.ld.LdWaveformOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.sd.SdOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.sdq.SdqOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.units.GeoCoordinateOuterClass.getDescriptor();
    com.landetia.protobuf.ltg.units.Time.getDescriptor();
    com.landetia.protobuf.ltg.units.Packet.getDescriptor();
  }

}
