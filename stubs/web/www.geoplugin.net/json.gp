{
  "geoplugin_request":"127.0.0.1",
  "geoplugin_status":200,
  "geoplugin_city":"Helsinki",
  "geoplugin_countryCode":"FI",
  "geoplugin_countryName":"Finland",
  "geoplugin_currencyCode":"EUR"
}
