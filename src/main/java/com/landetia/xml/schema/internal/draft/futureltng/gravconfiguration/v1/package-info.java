/**
 * Binds this package's JAXB elements to one XML namespace; QUALIFIED makes nested child elements
 * carry that namespace too, not just the root.
 */
@XmlSchema(namespace = "http://xml.landetia.com/schema/internal/draft/futureLtng/gravConfiguration/v1", elementFormDefault = XmlNsForm.QUALIFIED)
package com.landetia.xml.schema.internal.draft.futureltng.gravconfiguration.v1;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
