/*
 * Holds eighteen nullable string fields as an immutable protobuf message and converts it to and
 * from the wire format through the nested adapter. Field tags 1 to 18 follow the constructor's
 * parameter order, not the alphabetical field declarations, and decode, encode and encodedSize
 * must agree on that mapping. Tags the adapter does not recognise are gathered into unknownFields
 * during decode and written back after the known fields on encode. equals and hashCode cover every
 * field plus the unknown bytes, while toString lists only the non-null known fields. Adding a
 * field means touching the constructor, those three methods and all three adapter methods.
 */
package cj.mobile.blk;

import android.os.Parcelable;

import java.io.EOFException;
import java.io.IOException;

public final class DeviceDetail
  extends WireMessage<DeviceDetail, Object>
{
  /**
   * Declared before CREATOR on purpose: static fields initialise in textual order, so moving
   * CREATOR above this line would hand it a null adapter.
   */
  public static final ProtoAdapter<DeviceDetail> ADAPTER = new DeviceDetailAdapter();
  /**
   * Parcelable creator built around ADAPTER rather than a hand-written list of fields.
   */
  public static final Parcelable.Creator<DeviceDetail> CREATOR = new WireMessage.Creator<>(ADAPTER);
  private static final long serialVersionUID = 0L;
  /**
   * Fields are declared alphabetically, but their wire tags come from the adapter below, for
   * example paid is tag 1 and fmark3me is tag 18; any of them may be null.
   */
  public final String agVer;
  public final String appInstallTime;
  public final String carrierName;
  public final String compileTime;
  public final String country;
  public final String fmark1me;
  public final String fmark2me;
  public final String fmark3me;
  public final String hmsVer;
  public final String hwMachine;
  public final String initTime;
  public final String language;
  public final String paid;
  public final String pname;
  public final String startupTime;
  public final String totalDisk;
  public final String totalMem;
  public final String updateTime;
  
  /**
   * Parameters run in tag order 1 to 18, with the unknown bytes last, and decode calls this with
   * its locals in exactly that order; since every field is a String, reordering parameters
   * compiles fine but silently swaps values.
   */
  public DeviceDetail(String paid, String startupTime, String updateTime, String initTime, String totalMem, String totalDisk, String pname, String hwMachine, String language, String country, String carrierName, String compileTime, String agVer, String hmsVer, String appInstallTime, String fmark1me, String fmark2me, String fmark3me, ByteString unknownFields)
  {
    // Hands ADAPTER and the preserved unknown bytes to the base message, which supplies
    // unknownFields() and the memoizedHashCode slot used in hashCode.
    super(ADAPTER, unknownFields);
    this.paid = paid;
    this.startupTime = startupTime;
    this.updateTime = updateTime;
    this.initTime = initTime;
    this.totalMem = totalMem;
    this.totalDisk = totalDisk;
    this.pname = pname;
    this.hwMachine = hwMachine;
    this.language = language;
    this.country = country;
    this.carrierName = carrierName;
    this.compileTime = compileTime;
    this.agVer = agVer;
    this.hmsVer = hmsVer;
    this.appInstallTime = appInstallTime;
    this.fmark1me = fmark1me;
    this.fmark2me = fmark2me;
    this.fmark3me = fmark3me;
  }
  
  @Override
  public boolean equals(Object other)
  {
    // Identity shortcut that skips comparing all eighteen fields.
    if (other == this) {
      return true;
    }
    if (!(other instanceof DeviceDetail)) {
      return false;
    }
    DeviceDetail detail = (DeviceDetail)other;
    // Unknown bytes are compared first, so two messages with identical known fields still differ
    // if only one carried an unrecognised tag; the remaining checks run in tag order and stop at
    // the first mismatch.
    if ((!unknownFields().equals(detail.unknownFields())) || (!Equality.equal(paid, detail.paid)) || (!Equality.equal(startupTime, detail.startupTime)) || (!Equality.equal(updateTime, detail.updateTime)) || (!Equality.equal(initTime, detail.initTime)) || (!Equality.equal(totalMem, detail.totalMem)) || (!Equality.equal(totalDisk, detail.totalDisk)) || (!Equality.equal(pname, detail.pname)) || (!Equality.equal(hwMachine, detail.hwMachine)) || (!Equality.equal(language, detail.language)) || (!Equality.equal(country, detail.country)) || (!Equality.equal(carrierName, detail.carrierName)) || (!Equality.equal(compileTime, detail.compileTime)) || (!Equality.equal(agVer, detail.agVer)) || (!Equality.equal(hmsVer, detail.hmsVer)) || (!Equality.equal(appInstallTime, detail.appInstallTime)) || (!Equality.equal(fmark1me, detail.fmark1me)) || (!Equality.equal(fmark2me, detail.fmark2me)) || (!Equality.equal(fmark3me, detail.fmark3me))) {
      return false;
    }
    return true;
  }
  
  @Override
  public int hashCode()
  {
    // Zero means not yet computed; a message whose real hash is zero is simply recomputed on each
    // call, giving the same value because every input is final.
    int result = memoizedHashCode;
    if (result == 0)
    {
      // Each step adds one field's hash, or 0 for null, then multiplies by 37, so with every field
      // null the result is the unknown-bytes hash times 37 to the 18th power, wrapping in int
      // arithmetic.
      result = unknownFields().hashCode() * 37;
      result = (result + (paid != null ? paid.hashCode() : 0)) * 37;
      result = (result + (startupTime != null ? startupTime.hashCode() : 0)) * 37;
      result = (result + (updateTime != null ? updateTime.hashCode() : 0)) * 37;
      result = (result + (initTime != null ? initTime.hashCode() : 0)) * 37;
      result = (result + (totalMem != null ? totalMem.hashCode() : 0)) * 37;
      result = (result + (totalDisk != null ? totalDisk.hashCode() : 0)) * 37;
      result = (result + (pname != null ? pname.hashCode() : 0)) * 37;
      result = (result + (hwMachine != null ? hwMachine.hashCode() : 0)) * 37;
      result = (result + (language != null ? language.hashCode() : 0)) * 37;
      result = (result + (country != null ? country.hashCode() : 0)) * 37;
      result = (result + (carrierName != null ? carrierName.hashCode() : 0)) * 37;
      result = (result + (compileTime != null ? compileTime.hashCode() : 0)) * 37;
      result = (result + (agVer != null ? agVer.hashCode() : 0)) * 37;
      result = (result + (hmsVer != null ? hmsVer.hashCode() : 0)) * 37;
      result = (result + (appInstallTime != null ? appInstallTime.hashCode() : 0)) * 37;
      result = (result + (fmark1me != null ? fmark1me.hashCode() : 0)) * 37;
      result = (result + (fmark2me != null ? fmark2me.hashCode() : 0)) * 37;
      result = result + (fmark3me != null ? fmark3me.hashCode() : 0);
      // Caching holds only because all inputs are final; a mutable field feeding this hash would
      // leave a stale cached value.
      memoizedHashCode = result;
    }
    return result;
  }
  
  @Override
  public String toString()
  {
    // Each present field is appended with a leading comma and space, and the replace near the end
    // swaps the first separator for the class name.
    StringBuilder builder = new StringBuilder();
    if (paid != null) {
      builder.append(", paid=");
      builder.append(paid);
    }
    if (startupTime != null)
    {
      builder.append(", startup_time=");
      builder.append(startupTime);
    }
    if (updateTime != null)
    {
      builder.append(", update_time=");
      builder.append(updateTime);
    }
    if (initTime != null)
    {
      builder.append(", init_time=");
      builder.append(initTime);
    }
    if (totalMem != null)
    {
      builder.append(", total_mem=");
      builder.append(totalMem);
    }
    if (totalDisk != null)
    {
      builder.append(", total_disk=");
      builder.append(totalDisk);
    }
    if (pname != null)
    {
      builder.append(", pname=");
      builder.append(pname);
    }
    if (hwMachine != null)
    {
      builder.append(", hw_machine=");
      builder.append(hwMachine);
    }
    if (language != null)
    {
      builder.append(", language=");
      builder.append(language);
    }
    if (country != null)
    {
      builder.append(", country=");
      builder.append(country);
    }
    if (carrierName != null)
    {
      builder.append(", carrier_name=");
      builder.append(carrierName);
    }
    if (compileTime != null)
    {
      builder.append(", compile_time=");
      builder.append(compileTime);
    }
    if (agVer != null)
    {
      builder.append(", ag_ver=");
      builder.append(agVer);
    }
    if (hmsVer != null)
    {
      builder.append(", hms_ver=");
      builder.append(hmsVer);
    }
    if (appInstallTime != null)
    {
      builder.append(", app_install_time=");
      builder.append(appInstallTime);
    }
    if (fmark1me != null)
    {
      builder.append(", fmark1me=");
      builder.append(fmark1me);
    }
    if (fmark2me != null)
    {
      builder.append(", fmark2me=");
      builder.append(fmark2me);
    }
    if (fmark3me != null)
    {
      builder.append(", fmark3me=");
      builder.append(fmark3me);
    }
    // Example: with only paid "a" and country "b" the builder holds ", paid=a, country=b", which
    // becomes "DeviceDetail{paid=a, country=b}"; with every field null the builder is empty,
    // replace clamps its end to the length, and the result is "DeviceDetail{}".
    builder.replace(0, 2, "DeviceDetail{");
    builder.append('}');
    return builder.toString();
  }
  
  /**
   * Stateless adapter; a single shared instance lives in DeviceDetail.ADAPTER.
   */
  public static final class DeviceDetailAdapter
    extends ProtoAdapter<DeviceDetail>
  {
    public DeviceDetailAdapter()
    {
      // The message is length-delimited on the wire, as nested protobuf messages are.
      super(FieldEncoding.LENGTH_DELIMITED, DeviceDetail.class);
    }
    
    /**
     * Reads tags until the reader signals the end of this message, assigning a local each time its
     * tag appears, so a repeated tag keeps its last value and an absent tag leaves the field null.
     */
    @Override
    public DeviceDetail decode(ProtoReader reader)
    {
      String paid = null;
      String startupTime = null;
      String updateTime = null;
      String initTime = null;
      String totalMem = null;
      String totalDisk = null;
      String pname = null;
      String hwMachine = null;
      String language = null;
      String country = null;
      String carrierName = null;
      String compileTime = null;
      String agVer = null;
      String hmsVer = null;
      String appInstallTime = null;
      String fmark1me = null;
      String fmark2me = null;
      String fmark3me = null;
      // Stays EMPTY unless an unrecognised tag turns up; the buffer and writer below are created
      // lazily on the first such tag.
      ByteString unknownFields = ByteString.EMPTY;
      Buffer unknownBuffer = null;
      ProtoWriter unknownWriter = null;
      // The token returned here must be handed back to endMessage after the loop to close this
      // message's bounds.
      long token = reader.beginMessage();
      for (;;)
      {
        int tag = reader.nextTag();
        if (tag == -1) {
          break;
        }
        switch (tag)
        {
        default: 
          // fields not known to this message are kept as raw bytes
          FieldEncoding fieldEncoding = reader.fieldEncoding;
          // The value is decoded with the adapter for its own wire encoding so it can be
          // re-encoded byte for byte under its original tag.
          Object fieldValue = fieldEncoding.rawProtoAdapter().decode(reader);
          // Runs on the first unknown tag only, setting up the buffer and writer that collect all
          // later unknown fields.
          if (unknownBuffer == null)
          {
            unknownBuffer = new Buffer();
            unknownWriter = new ProtoWriter(unknownBuffer);
            try
            {
              // the writer declares no checked exception; this keeps the catch legal
              if (false) {
                throw (IOException) null;
              }
              // Seeds the buffer with unknownFields, which is still EMPTY here, and the following
              // reset leaves the buffer as the sole holder of the collected bytes.
              unknownWriter.writeBytes(unknownFields);
            }
            catch (IOException e)
            {
              throw new AssertionError();
            }
            unknownFields = ByteString.EMPTY;
          }
          // Each unknown field is appended in arrival order with its own tag, keeping the original
          // layout of those fields.
          try
          {
            if (false) {
              throw (IOException) null;
            }
            ((ProtoAdapter)fieldEncoding.rawProtoAdapter()).encodeWithTag(unknownWriter, tag, fieldValue);
          }
          catch (IOException e)
          {
            throw new AssertionError();
          }
          break;
        case 1: 
          paid = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 18: 
          fmark3me = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 17: 
          fmark2me = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 16: 
          fmark1me = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 15: 
          appInstallTime = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 14: 
          hmsVer = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 13: 
          agVer = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 12: 
          compileTime = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 11: 
          carrierName = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 10: 
          country = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 9: 
          language = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 8: 
          hwMachine = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 7: 
          pname = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 6: 
          totalDisk = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 5: 
          totalMem = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 4: 
          initTime = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 3: 
          updateTime = (String)ProtoAdapter.STRING.decode(reader);
          break;
        case 2: 
          startupTime = (String)ProtoAdapter.STRING.decode(reader);
        }
      }
      // Closes the bounds opened by beginMessage; it has to run after the loop and before the
      // result is built.
      reader.endMessage(token);
      Object adapter = DeviceDetail.ADAPTER;
      // Only when some unknown tag was seen do the buffered bytes replace EMPTY.
      if (unknownBuffer != null)
      {
        byte[] unknownBytes;
        try
        {
          if (false) {
            throw (EOFException) null;
          }
          // Drains the whole buffer in one read, sized by its current byte count.
          unknownBytes = unknownBuffer.readByteArray(unknownBuffer.size);
        }
        catch (EOFException e)
        {
          throw new AssertionError(e);
        }
        unknownFields = new ByteString(unknownBytes);
      }
      // Locals are passed in tag order, matching the constructor parameters one for one.
      return new DeviceDetail(paid, startupTime, updateTime, initTime, totalMem, totalDisk, pname, hwMachine, language, country, carrierName, compileTime, agVer, hmsVer, appInstallTime, fmark1me, fmark2me, fmark3me, unknownFields);
    }
    
    /**
     * Writes the known fields in ascending tag order 1 to 18, then the preserved unknown bytes
     * verbatim, so any unrecognised fields from a decoded message end up at the end.
     */
    @Override
    public void encode(ProtoWriter writer, DeviceDetail value)
    {
      ProtoAdapter<String> stringAdapter = ProtoAdapter.STRING;
      stringAdapter.encodeWithTag(writer, 1, value.paid);
      stringAdapter.encodeWithTag(writer, 2, value.startupTime);
      stringAdapter.encodeWithTag(writer, 3, value.updateTime);
      stringAdapter.encodeWithTag(writer, 4, value.initTime);
      stringAdapter.encodeWithTag(writer, 5, value.totalMem);
      stringAdapter.encodeWithTag(writer, 6, value.totalDisk);
      stringAdapter.encodeWithTag(writer, 7, value.pname);
      stringAdapter.encodeWithTag(writer, 8, value.hwMachine);
      stringAdapter.encodeWithTag(writer, 9, value.language);
      stringAdapter.encodeWithTag(writer, 10, value.country);
      stringAdapter.encodeWithTag(writer, 11, value.carrierName);
      stringAdapter.encodeWithTag(writer, 12, value.compileTime);
      stringAdapter.encodeWithTag(writer, 13, value.agVer);
      stringAdapter.encodeWithTag(writer, 14, value.hmsVer);
      stringAdapter.encodeWithTag(writer, 15, value.appInstallTime);
      stringAdapter.encodeWithTag(writer, 16, value.fmark1me);
      stringAdapter.encodeWithTag(writer, 17, value.fmark2me);
      stringAdapter.encodeWithTag(writer, 18, value.fmark3me);
      writer.writeBytes(value.unknownFields());
    }
    
    /**
     * Must return exactly the number of bytes encode writes, because length-delimited framing
     * relies on it; each term mirrors one encodeWithTag call there.
     */
    @Override
    public int encodedSize(DeviceDetail value)
    {
      ProtoAdapter<String> stringAdapter = ProtoAdapter.STRING;
      int paidSize = stringAdapter.encodedSizeWithTag(1, value.paid);
      int startupTimeSize = stringAdapter.encodedSizeWithTag(2, value.startupTime);
      int updateTimeSize = stringAdapter.encodedSizeWithTag(3, value.updateTime);
      int initTimeSize = stringAdapter.encodedSizeWithTag(4, value.initTime);
      int totalMemSize = stringAdapter.encodedSizeWithTag(5, value.totalMem);
      int totalDiskSize = stringAdapter.encodedSizeWithTag(6, value.totalDisk);
      int pnameSize = stringAdapter.encodedSizeWithTag(7, value.pname);
      int hwMachineSize = stringAdapter.encodedSizeWithTag(8, value.hwMachine);
      int languageSize = stringAdapter.encodedSizeWithTag(9, value.language);
      int countrySize = stringAdapter.encodedSizeWithTag(10, value.country);
      int carrierNameSize = stringAdapter.encodedSizeWithTag(11, value.carrierName);
      int compileTimeSize = stringAdapter.encodedSizeWithTag(12, value.compileTime);
      int agVerSize = stringAdapter.encodedSizeWithTag(13, value.agVer);
      int hmsVerSize = stringAdapter.encodedSizeWithTag(14, value.hmsVer);
      int appInstallTimeSize = stringAdapter.encodedSizeWithTag(15, value.appInstallTime);
      int fmark1meSize = stringAdapter.encodedSizeWithTag(16, value.fmark1me);
      int fmark2meSize = stringAdapter.encodedSizeWithTag(17, value.fmark2me);
      int fmark3meSize = stringAdapter.encodedSizeWithTag(18, value.fmark3me);
      // Unknown bytes count at their raw size because encode writes them as-is with no tag of its
      // own.
      return value.unknownFields().size() + (paidSize + startupTimeSize + updateTimeSize + initTimeSize + totalMemSize + totalDiskSize + pnameSize + hwMachineSize + languageSize + countrySize + carrierNameSize + compileTimeSize + agVerSize + hmsVerSize + appInstallTimeSize + fmark1meSize + fmark2meSize + fmark3meSize);
    }
  }
}
