/*
 * Holds the lightning-data source settings nested under ld-source. Jackson binds them through the
 * annotated accessor pairs, and bean validation checks them when the enclosing configuration is
 * validated through @Valid.
 */
package com.landetia.lightning.futurelightning;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

public class LDSourceConfig {
    /**
     * There is no default, so ld-source-url must be supplied and non-empty or validation fails;
     * ld-reload-base-url below has the same requirement.
     */
    @NotEmpty
    private String sourceUrl;

    /**
     * The allowed range is 1 to 1440 inclusive, and the default is 15.
     */
    @Min(1)
    @Max(1440)
    private int cacheMinutes = 15;

    @NotNull
    private boolean cachePartition = false;

    @NotEmpty
    private String reloadBaseUrl;

    @NotEmpty
    private String reloadNamePattern = "yyyyMMdd/yyyyMMdd'T'HHmm'Z.dff'";

    @JsonProperty("ld-source-url")
    public String getSourceUrl() {
        return sourceUrl;
    }

    @JsonProperty("ld-source-url")
    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    @JsonProperty("ld-cache-minutes")
    public int getCacheMinutes() {
        return cacheMinutes;
    }

    @JsonProperty("ld-cache-minutes")
    public void setCacheMinutes(int cacheMinutes) {
        this.cacheMinutes = cacheMinutes;
    }

    @JsonProperty("ld-cache-partition")
    public boolean isCachePartition() {
        return cachePartition;
    }

    @JsonProperty("ld-cache-partition")
    public void setCachePartition(boolean cachePartition) {
        this.cachePartition = cachePartition;
    }

    @JsonProperty("ld-reload-base-url")
    public String getReloadBaseUrl() {
        return reloadBaseUrl;
    }

    @JsonProperty("ld-reload-base-url")
    public void setReloadBaseUrl(String reloadBaseUrl) {
        this.reloadBaseUrl = reloadBaseUrl;
    }

    @JsonProperty("ld-reload-name-pattern")
    public String getReloadNamePattern() {
        return reloadNamePattern;
    }

    @JsonProperty("ld-reload-name-pattern")
    public void setReloadNamePattern(String reloadNamePattern) {
        this.reloadNamePattern = reloadNamePattern;
    }
}
