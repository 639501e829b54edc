package com.landetia.dropwizard.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This is the default error output message DTO result for a service error
 * result.
 * <p>
 * It is used by the exception classes to generate a consistent error result
 * in JSON format for a client.
 */
@XmlRootElement(name = "error")
public class ErrorMessageDto {

  private Throwable exception;
  private String message;
  private int code;

  public ErrorMessageDto() {
    this(0, null, null);
  }

  public ErrorMessageDto(int code, String message) {
    this(code, message, null);
  }

  public ErrorMessageDto(int code, String message, Throwable cause) {
    // Codes outside 400–599 become 500, including the 0 passed by the no-argument constructor.
    this.code = (code >= 400 && code <= 599) ? code : 500;
    this.message = (message == null) ? "" : message;
    this.exception = cause;

    if (cause != null) {
      // The cause text is appended in parentheses, e.g. "bad input (value too large)".
      this.message += " (" + exceptionToMessage(cause) + ")";
    }
  }

  /**
   * The exception is kept out of JSON and XML output; only message and code are written.
   */
  @XmlTransient
  @JsonIgnore
  public Throwable getException() {
    return this.exception;
  }

  public void setException(Throwable exception) {
    this.exception = exception;
  }

  @XmlElement(name = "message")
  public String getMessage() {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public int getCode() {
    return this.code;
  }

  /**
   * Unlike the constructor, this stores the code as given, without forcing it into 400–599.
   */
  public void setCode(int code) {
    this.code = code;
  }
  
  /**
   * Prefers the localized message, then the plain message, then toString(). A null exception gives
   * "".
   */
  private static String exceptionToMessage(Throwable exception) {
    // check the localized message first, then the plain message
    
    String msg = null;
    if (exception != null) {
      if (exception.getLocalizedMessage() != null) {
        msg = exception.getLocalizedMessage();
      } else if (exception.getMessage() != null) {
        msg = exception.getMessage();
      }

      if (msg == null) {
        // fall back to toString()
        msg = exception.toString();
      }
    }
    if (msg == null) {
      msg = "";
    }

    return msg;
  }
}
