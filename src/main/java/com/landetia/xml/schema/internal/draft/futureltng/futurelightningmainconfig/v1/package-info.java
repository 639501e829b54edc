/**
 * Qualifies the root and local elements of this package's JAXB classes with the
 * futureLightningMainConfig namespace.
 */
@XmlSchema(namespace = "http://xml.landetia.com/schema/internal/draft/futureLtng/futureLightningMainConfig/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.landetia.xml.schema.internal.draft.futureltng.futurelightningmainconfig.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
